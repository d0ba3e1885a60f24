/*
 * Requests the user's order list with its status filters and page size through WodeJiaoyiModel,
 * then pages through further results. requestWodeJiaoyi saves every argument in fields and, after
 * a successful response, builds nextPageUrl with page current_page plus one. loadMoreData fetches
 * that URL and rebuilds it from the saved fields. The first page goes to setWodeJiaoyi, later
 * pages to setMoreWodeJiaoyi, and errors to showError.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.WodeJiaoyiContract
import com.telvator.telvator.mvp.model.WodeJiaoyiModel
import com.telvator.telvator.net.exception.ExceptionHandle

import io.reactivex.disposables.Disposable
import java.net.URLEncoder

class WodeJiaoyiPresenter : BasePresenter<WodeJiaoyiContract.View>(), WodeJiaoyiContract.Presenter {
    /**
     * Null until a first-page response arrives with a view attached, so loadMoreData sends nothing
     * before then.
     */
    private var nextPageUrl: String? = null

    /**
     * Copies of the last request's arguments, needed because later page URLs are rebuilt from them
     * rather than passed in again.
     */
    private var uid = 0
    private var password = ""
    private var daizhifu = 0
    private var daifahuo = 0
    private var daishouhuo = 0
    private var page_count = 0
    private val model by lazy { WodeJiaoyiModel() }

    override fun requestWodeJiaoyi(uid: Int, password: String, daizhifu: Int, daifahuo: Int, daishouhuo: Int, page_count: Int) {
        this.uid = uid
        this.password = password
        this.page_count = page_count
        this.daizhifu = daizhifu
        this.daifahuo = daifahuo
        this.daishouhuo = daishouhuo

        checkViewAttached()
        mRootView?.showLoading()
        val disposable: Disposable = model.requestWodeJiaoyi(uid, password, daizhifu, daifahuo, daishouhuo, page_count)
            .subscribe(
                { list ->
                    mRootView?.apply {
                        dismissLoading()
                        // Example: current_page 3 yields "&page=4". The password is URL-encoded as
                        // UTF-8, while the numeric filters are appended as plain decimal text.
                        nextPageUrl =
                            "shop/wodejiaoyi?state=YOUR_STATE_TOKEN&uid=" + uid + "&password=" + URLEncoder.encode(password, "UTF-8") + "&daizhifu=" + daizhifu + "&daifahuo=" + daifahuo + "&daishouhuo=" + daishouhuo + "&page_count=" + page_count + "&page=" + (list.current_page + 1)
                        setWodeJiaoyi(list.data)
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
     * Unlike the first request, this shows no loading indicator and dismisses none.
     */
    override fun loadMoreData() {
        val disposable = nextPageUrl?.let {
            model.loadMoreData(it)
                .subscribe(
                    { list ->
                        mRootView?.apply {
                            nextPageUrl =
                                "shop/wodejiaoyi?state=YOUR_STATE_TOKEN&uid=" + uid + "&password=" + URLEncoder.encode(password, "UTF-8") + "&daizhifu=" + daizhifu + "&daifahuo=" + daifahuo + "&daishouhuo=" + daishouhuo + "&page_count=" + page_count + "&page=" + (list.current_page + 1)
                            setMoreWodeJiaoyi(list.data)
                        }
                    },
                    {
                        mRootView?.apply { showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode) }
                    }
                )
        }
        disposable?.apply { addSubscription(this) }
    }

}
