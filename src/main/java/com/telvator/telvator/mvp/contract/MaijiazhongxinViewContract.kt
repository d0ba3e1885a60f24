/*
 * Declares a paged contract over JiaoyiBean lists whose first request carries uid, password, the
 * Int parameters daizhifu, daifahuo and daishouhuo, and a page_count. The initial list and
 * appended lists go to separate View setters.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.shop.JiaoyiBean

import java.util.ArrayList

interface MaijiazhongxinViewContract {

    interface View : IBaseView {
        /**
         * 设置购买的数据
         */
        fun setMaijiaJiaoyi(list: ArrayList<JiaoyiBean>)

        /**
         * 分页增加
         */
        fun setMoreMaijiaJiaoyi(list: ArrayList<JiaoyiBean>)

        /**
         * 请求失败
         */
        fun showError(msg: String,errorCode:Int)

    }

    /**
     * loadMoreData has no parameters, so the presenter must retain the values from
     * requestMaijiaJiaoyi to ask for the next page.
     */
    interface Presenter : IPresenter<View> {


        /**
         * 请求购买列表
         */
        fun requestMaijiaJiaoyi(uid:Int,password:String,daizhifu:Int,daifahuo:Int,daishouhuo:Int,page_count:Int)

        /**
         * 加载更多
         */
        fun loadMoreData()

    }
}
