/*
 * Feeds the home screen with three product lists, banners and types from ShouyeModel.
 * requestRemaiData, requestJingpinData and requestZhekouData all call the same requestShangpinData
 * with their arguments unchanged and differ only in which view setter gets the result's data, so
 * the tuijian, keyword, type_id and page_count the caller passes decide which list comes back.
 * Every request shows loading, dismisses it in both the success and error callbacks, converts
 * errors through ExceptionHandle and hands its disposable to addSubscription. Several requests can
 * be in flight at once, and each calls dismissLoading when it alone finishes, not when the last
 * one does.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.ShouyeContract
import com.telvator.telvator.mvp.model.ShouyeModel
import com.telvator.telvator.net.exception.ExceptionHandle

class ShouyePresenter : BasePresenter<ShouyeContract.View>(), ShouyeContract.Presenter {
    private var nextPageUrl: String? = null
    private var searchword = ""
    private var zhuanji_id = 0
    private var gedan_id = 0
    private var geshou_id = 0
    private var paihangbang_id = 0
    private var category_id = 0// 类别;
    /**
     * Lazily created and shared by all five requests.
     */
    private val shouyeModel: ShouyeModel by lazy { ShouyeModel() }
    override fun requestRemaiData(tuijian: String, keyword: String, type_id: Int, page_count: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = shouyeModel.requestShangpinData(tuijian, keyword, type_id, page_count)
            .subscribe({ list ->
                mRootView?.run {
                    dismissLoading()
                    // Only the data field of the response reaches the view; the rest of the
                    // wrapper is dropped here.
                    setRemaiData(list.data)
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    // Kotlin evaluates arguments left to right, so errorCode is read only after
                    // handleException has run on this error.
                    showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }

    override fun requestJingpinData(
        tuijian: String,
        keyword: String,
        type_id: Int,
        page_count: Int
    ) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = shouyeModel.requestShangpinData(tuijian, keyword, type_id, page_count)
            .subscribe({ list ->
                mRootView?.run {
                    dismissLoading()
                    setJingpinData(list.data)
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }

    override fun requestZhekouData(tuijian: String, keyword: String, type_id: Int, page_count: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = shouyeModel.requestShangpinData(tuijian, keyword, type_id, page_count)
            .subscribe({ list ->
                mRootView?.run {
                    dismissLoading()
                    setZhekouData(list.data)
                }
            }, {
                mRootView?.run {
                    dismissLoading()
                    showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }

    /**
     * Unlike the product lists, the banner result is passed to setBannerData whole rather than
     * unwrapped to its data field.
     */
    override fun requestBannerData(category_id: Int, qukuaibianhao: Int, dan: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
            shouyeModel.requestBannerData(category_id, qukuaibianhao, dan)
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        setBannerData(it)
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Takes no arguments; whatever getTypeData emits goes straight to setTypeData.
     */
    override fun requestTypeData() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
            shouyeModel.getTypeData()
                .subscribe({
                    mRootView?.run {
                        dismissLoading()
                        setTypeData(it)
                    }
                }, {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }
}
