/*
 * Sends a login request through LoginModel for the attached LoginContract.View and shows a loading
 * state until the result or a mapped error reaches the view.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.LoginContract
import com.telvator.telvator.mvp.model.LoginModel
import com.telvator.telvator.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

class LoginPresenter : BasePresenter<LoginContract.View>(), LoginContract.Presenter {

    /**
     * Created on first use, so a presenter that never calls getLoginRes builds no LoginModel.
     */
    private val loginModel: LoginModel by lazy { LoginModel() }

    override fun getLoginRes(mobile: String, password: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable1 = loginModel.getLoginRes(mobile, password).subscribe(Consumer { loginres ->
            mRootView?.run {
                dismissLoading()
                showLoginRes(loginres)
            }
        }, Consumer { throwable ->
            mRootView?.run {
                dismissLoading()
                // Arguments run left to right, so errorCode is read only after handleException has
                // run on this throwable.
                showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
            }
        })
        addSubscription(disposable1)
    }

}
