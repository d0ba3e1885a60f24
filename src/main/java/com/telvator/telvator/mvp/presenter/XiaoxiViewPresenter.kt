/*
 * Runs the XiaoxiViewContract request: shows loading, subscribes to the model's stream, and on
 * either outcome dismisses loading before giving the view the result or an error text and code.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.XiaoxiViewContract
import com.telvator.telvator.mvp.model.XiaoxiViewModel
import com.telvator.telvator.net.exception.ExceptionHandle

import io.reactivex.disposables.Disposable

class XiaoxiViewPresenter : BasePresenter<XiaoxiViewContract.View>(), XiaoxiViewContract.Presenter {

    /**
     * Created on the first request.
     */
    private val xiaoxiViewModel by lazy { XiaoxiViewModel() }

    override fun requestXiaoxiViewRes(uid: Long, id: Int, password: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable: Disposable = xiaoxiViewModel.requestXiaoxiViewRes(uid, id, password)
            .subscribe(
                { resBean ->
                    mRootView?.apply {
                        dismissLoading()
                        setXiaoxiViewRes(resBean)
                    }
                },
                {
                    mRootView?.apply {
                        dismissLoading()
                        // handleException runs first, since arguments are evaluated left to right,
                        // so the errorCode read next is the code it has just stored.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }
            )
        addSubscription(disposable)
    }
}
