/*
 * Loads banner, category and product-list data through TypeModel and passes each result or error
 * to the attached view. Each request shows the loading indicator, subscribes, and hands the
 * Disposable to addSubscription. requestShangpinData saves its keyword, type id and page size, and
 * on success builds nextPageUrl for the following page. loadMoreData then fetches that URL and
 * rebuilds it from the saved fields, so paging can only begin after one successful product
 * request.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.TypeContract
import com.telvator.telvator.mvp.model.TypeModel
import com.telvator.telvator.net.exception.ExceptionHandle

import io.reactivex.disposables.Disposable
import java.net.URLEncoder

class TypePresenter : BasePresenter<TypeContract.View>(), TypeContract.Presenter {
    /**
     * Stays null until a product-list response arrives while a view is attached; loadMoreData does
     * nothing while it is null.
     */
    private var nextPageUrl: String? = null
    /**
     * Filter values from the last requestShangpinData call, reused when loadMoreData rebuilds the
     * next-page URL.
     */
    private var keyword = ""
    private var type_id = 0
    private var page_count = 0
    private val typeModel by lazy { TypeModel() }
    override fun requestBannerData(category_id: Int, qukuaibianhao: Int, dan: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable: Disposable = typeModel.requestBannerData(category_id, qukuaibianhao, dan)
            .subscribe(
                { list ->
                    mRootView?.apply {
                        dismissLoading()
                        setBannerData(list)
                    }
                },
                {
                    mRootView?.apply {
                        dismissLoading()
                        // The message argument is evaluated first, so ExceptionHandle.errorCode is
                        // read after handleException has run on this error.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }
            )
        addSubscription(disposable)
    }

    override fun requestTypeData() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable: Disposable = typeModel.getTypeData()
            .subscribe(
                { list ->
                    mRootView?.apply {
                        dismissLoading()
                        setTypeData(list)
                    }
                },
                {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }
            )
        addSubscription(disposable)
    }

    override fun requestShangpinData(keyword: String, type_id: Int, page_count: Int) {
        this.keyword = keyword
        this.type_id = type_id
        this.page_count = page_count
        checkViewAttached()
        mRootView?.showLoading()
        val disposable: Disposable = typeModel.requestShangpinData(keyword, type_id, page_count)
            .subscribe(
                { list ->
                    mRootView?.apply {
                        dismissLoading()
                        // The next page is the server's current_page plus one, so current_page 1
                        // gives "&page=2". The keyword is URL-encoded as UTF-8, so "red shoe"
                        // becomes "red+shoe".
                        nextPageUrl =
                            "shop/shangpinlist?state=YOUR_STATE_TOKEN&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&type_id=" + type_id + "&page_count=" + page_count + "&page=" + (list.current_page + 1)
                        setShangpinData(list.data)
                    }
                },
                {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }
            )
        addSubscription(disposable)
    }

    /**
     * Appends the next page of the last product query, but unlike the first request it never shows
     * or dismisses the loading indicator.
     */
    override fun loadMoreData() {
        val disposable = nextPageUrl?.let {
            typeModel.loadMoreData(it)
                .subscribe(
                    { list ->
                        mRootView?.apply {
                            // Each call advances the URL from the response's current_page, so
                            // repeated calls walk through pages 2, 3, 4 and on.
                            nextPageUrl =
                                "shop/shangpinlist?state=YOUR_STATE_TOKEN&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&type_id=" + type_id + "&page_count=" + page_count + "&page=" + (list.current_page + 1)
                            setMoreData(list.data)
                        }
                    },
                    {
                        mRootView?.apply {
                            showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                        }
                    }
                )
        }
        // Registers a subscription only when a request was started, that is when nextPageUrl was
        // non-null.
        disposable?.apply { addSubscription(this) }
    }
}
