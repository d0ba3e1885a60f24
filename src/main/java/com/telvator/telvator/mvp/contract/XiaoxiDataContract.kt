/*
 * Declares a paged Xiaoxi contract in which the caller passes the page number p on the first
 * request. The View has separate setters for the initial list, appended lists and an empty state.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.xiaoxi.Xiaoxi

import java.util.ArrayList

interface XiaoxiDataContract {

    interface View : IBaseView {
        /**
         * 请求的数据
         */
        fun setXiaoxiList(itemList: ArrayList<Xiaoxi>)

        /**
         * 分页增加
         */
        fun setXiaoxiListMore(itemList: ArrayList<Xiaoxi>)

        /**
         * 设置空页面
         */
        fun setEmptyView()

        /**
         * 请求失败
         */
        fun showError(errorMsg: String,errorCode:Int)
    }

    interface Presenter : IPresenter<View> {
        fun requestXiaoxiData(uid:Long,password:String, p:Int)
        /**
         * Takes no arguments, so the presenter must keep the uid, password and current page from
         * requestXiaoxiData.
         */
        fun loadMoreData()

    }
}
