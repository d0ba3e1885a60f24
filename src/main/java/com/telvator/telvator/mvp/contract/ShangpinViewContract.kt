/*
 * Declares a View and Presenter with two requests. requestShangpinFind needs only an id and
 * carries no uid or password, while requestAddShopCart sends uid, password and id. The View
 * receives a ShangpinViewRes, a ResBean or an error through showError.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.shop.ShangpinViewRes

interface ShangpinViewContract {

    interface View : IBaseView {

        /**
         * 请求失败
         */
        fun showError(msg: String,errorCode:Int)

        /**
         * 加入购物车
         */
        fun setAddShopCart(res :ResBean)

        /**
         *商品详情
         */
        fun setShangpinFind(res: ShangpinViewRes)
    }

    interface Presenter : IPresenter<View> {

        /**
         * 加入购物车
         */
        fun requestAddShopCart(uid:Int,password:String,id:Int)

        /**
         * 商品详情
         */
        fun requestShangpinFind(id:Int)
    }
}
