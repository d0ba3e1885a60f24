/*
 * Declares a paged contract over Xiaoxi lists. requestMaijiaxiaoxi starts the query, and the View
 * has one setter for the initial list and another, setMoreMaijiaxiaoxi, for appended pages.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.xiaoxi.Xiaoxi

import java.util.ArrayList

/**
 * 卖家消息
 */
interface MaijiaXiaoxiContract {

    interface View : IBaseView {
        /**
         * 请求的数据
         */
        fun setMaijiaxiaoxi(itemList: ArrayList<Xiaoxi>)

        /**
         * 分页增加
         */
        fun setMoreMaijiaxiaoxi(itemList: ArrayList<Xiaoxi>)

        /**
         * 请求失败
         */
        fun showError(msg: String,errorCode:Int)
    }

    /**
     * uid is a Long here, unlike the Int uid in the shop contracts. loadMoreData takes no
     * arguments, so the presenter must keep the uid, password and touid from requestMaijiaxiaoxi.
     */
    interface Presenter : IPresenter<View> {
        /**
         * 初始化加载数据
         */
        fun requestMaijiaxiaoxi(uid:Long,password:String,touid:Int)

        /**
         * 加载更多
         */
        fun loadMoreData()

    }
}
