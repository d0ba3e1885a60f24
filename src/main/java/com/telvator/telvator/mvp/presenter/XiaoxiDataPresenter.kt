/*
 * Loads a paged message list through XiaoxiDataModel for a user id and password and passes it to
 * the view. The first request records uid and password. Each successful response sets page to the
 * returned p plus one, and loadMoreData sends that page to fetch the next list and append it.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.XiaoxiDataContract
import com.telvator.telvator.mvp.model.XiaoxiDataModel
import com.telvator.telvator.net.exception.ExceptionHandle

import io.reactivex.disposables.Disposable

class XiaoxiDataPresenter : BasePresenter<XiaoxiDataContract.View>(), XiaoxiDataContract.Presenter {
    private var uid: Long = 0L
    /**
     * Sent as the password if loadMoreData runs before any requestXiaoxiData call.
     */
    private var password = "telvator"
    private var page = 0
    private val xiaoxiDataModel by lazy { XiaoxiDataModel() }
    override fun requestXiaoxiData(uid: Long, password: String, p: Int) {
        this.uid = uid
        this.password = password
        checkViewAttached()
        mRootView?.showLoading()
        val disposable: Disposable = xiaoxiDataModel.requestXiaoxiList(uid, password, p)
            .subscribe(
                { data ->
                    mRootView?.apply {
                        dismissLoading()
                        // If data.p is 2, the next loadMoreData asks for page 3.
                        this@XiaoxiDataPresenter.page = data.p.plus(1)
                        setXiaoxiList(data.list)
                    }
                },
                { mRootView?.apply { dismissLoading(); showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode) } }
            )
        addSubscription(disposable)
    }

    /**
     * Always sends a request, even before a first load, when page is still 0.
     */
    override fun loadMoreData() {
        val disposable = xiaoxiDataModel.loadMoreData(uid, password, page)
            .subscribe(
                { data ->
                    mRootView?.apply {
                        page = data.p.plus(1)
                        setXiaoxiListMore(data.list)
                    }
                },
                { mRootView?.apply { showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode) } }
            )
        disposable?.apply { addSubscription(this) }

    }
}
