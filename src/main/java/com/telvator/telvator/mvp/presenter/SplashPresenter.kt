/*
 * Requests banner data for the splash screen from SplashModel and passes the result, or an error
 * converted by ExceptionHandle, to the attached view. Loading is shown before subscribing and
 * dismissed in both callbacks, and the disposable goes to addSubscription.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.SplashContract
import com.telvator.telvator.mvp.model.SplashModel
import com.telvator.telvator.net.exception.ExceptionHandle

class SplashPresenter : BasePresenter<SplashContract.View>(), SplashContract.Presenter {
    private val splashModel: SplashModel by lazy { SplashModel() }
    /**
     * All five ints are forwarded unchanged to SplashModel; this presenter neither checks nor
     * adjusts them.
     */
    override fun requestBannerData(category_id:Int, qukuaibianhao:Int, dan:Int, tmpw:Int, tmph:Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
            splashModel.requestBannerData(category_id, qukuaibianhao, dan, tmpw, tmph)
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

}
