/*
 * Declares a View and Presenter for fetching one Xiaoxi entry by id. The reply arrives as a plain
 * ResBean or as an error message with code.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.ResBean

interface XiaoxiViewContract {

    interface View : IBaseView {
        /**
         * 消息详情
         */
        fun setXiaoxiViewRes(resBean: ResBean)
        /**
         * 请求失败
         */
        fun showError(msg: String,errorCode:Int)

    }

    /**
     * requestXiaoxiViewRes orders its parameters uid, id, password, unlike the uid, password, id
     * order in the other contracts, and its uid is a Long.
     */
    interface Presenter : IPresenter<View> {

        /**
         * 请求消息详情
         */
        fun requestXiaoxiViewRes(uid:Long, id:Int, password:String)

    }
}
