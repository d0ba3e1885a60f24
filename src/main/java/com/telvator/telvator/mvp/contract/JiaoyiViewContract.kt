/*
 * Declares the View and Presenter pair for one screen. Each Presenter request carries a uid and
 * password. Results return to the View through callbacks typed by response (JiaoyiViewRes,
 * KehuDizhiRes or ResBean) or through showError with a message and code.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.shop.JiaoyiViewRes
import com.telvator.telvator.bean.shop.KehuDizhiRes

interface JiaoyiViewContract {

    interface View : IBaseView {
        fun showError(msg:String,errorCode:Int)
        fun setJiaoyiView(res: JiaoyiViewRes)
        fun setKehudizhi(res: KehuDizhiRes)
        /**
         * Takes the same KehuDizhiRes type as setKehudizhi, so an implementation can tell a
         * listing reply from an adding reply only by which callback is invoked.
         */
        fun setAddKehudizhi(res:KehuDizhiRes)
        fun setDelKehuDizhi(res:ResBean)
    }

    interface Presenter : IPresenter<View> {
        /**
         * 请求交易页面详情
         */
        fun requestJiaoyiView(uid:Int,password:String,id:Int)
        /**
         *  联系人列表
         */
        fun requestKehuDizhiList(uid: Int,password: String)

        /**
         * 添加联系人
         */
        fun addkehudizhi(uid: Int,password: String,id:Int,
                         kehuname:String, kehudianhua:String, kehudizhi:String
        )

        /**
         * 删除地址
         */
        fun delKehudizhi(uid: Int, password: String,id:Int)
    }
}
