/*
 * Declares a View and Presenter for loading a ShopCartiList and deleting an entry by id, both
 * keyed by uid and password. The deletion reply is a ResBean, and failures go to showError.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.shop.ShopCartiList

interface ShopCartContract {

    interface View : IBaseView {
        fun showError(msg:String,errorCode: Int)
        fun setShopCart(list: ShopCartiList)
        fun setDelShopcart(res:ResBean)
    }

    interface Presenter : IPresenter<View> {
        fun requestShopCart(uid:Int,password: String)
        fun delShopCart(uid:Int,password:String,id:Int)
    }
}
