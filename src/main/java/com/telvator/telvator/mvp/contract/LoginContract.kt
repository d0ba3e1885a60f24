/*
 * Declares a login View and Presenter: getLoginRes takes a mobile string and a password, and the
 * View then receives either a LoginRes or an error message with code.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.LoginRes

interface LoginContract {

    interface View : IBaseView {
        fun showLoginRes(loginRes: LoginRes)
        fun showError(errorMsg: String,errorCode:Int)
    }

    interface Presenter : IPresenter<View> {
        fun getLoginRes(mobile: String,password:String)

    }
}
