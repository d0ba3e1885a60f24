/*
 * Declares a banner View and Presenter: requestBannerData takes category_id, qukuaibianhao and
 * dan, and the View gets a BannerBean list or an error message with code.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.BannerBean

import java.util.ArrayList

interface MainContract {

    interface View : IBaseView {
        fun setBannerData(bannerlist: ArrayList<BannerBean>)

        fun showError(msg: String,errorCode:Int)
    }

    interface Presenter : IPresenter<View> {
        fun requestBannerData(category_id:Int,qukuaibianhao:Int,dan:Int)

    }
}
