/*
 * Declares a paged JiaoyiBean contract shaped like MaijiazhongxinViewContract. requestWodeJiaoyi
 * has the same parameter list, and the initial and appended lists go to setWodeJiaoyi and
 * setMoreWodeJiaoyi.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.shop.JiaoyiBean

import java.util.ArrayList

interface WodeJiaoyiContract {

    interface View : IBaseView {
        /**
         * 设置购买的数据
         */
        fun setWodeJiaoyi(list: ArrayList<JiaoyiBean>)

        /**
         * 分页增加
         */
        fun setMoreWodeJiaoyi(list: ArrayList<JiaoyiBean>)

        /**
         * 请求失败
         */
        fun showError(msg: String,errorCode:Int)

    }

    /**
     * loadMoreData has no parameters, so the presenter must hold the query from requestWodeJiaoyi
     * to ask for the next page.
     */
    interface Presenter : IPresenter<View> {


        /**
         * 请求购买列表
         */
        fun requestWodeJiaoyi(uid:Int,password:String,daizhifu:Int,daifahuo:Int,daishouhuo:Int,page_count:Int)

        /**
         * 加载更多
         */
        fun loadMoreData()

    }
}
