/*
 * Declares a View and Presenter pair whose five requests each carry uid and password. Results
 * reach the View through setters typed by response (ResGoumaiJiluBean, KehuDizhiRes or ResBean) or
 * through showError.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.ResGoumaiJiluBean
import com.telvator.telvator.bean.shop.KehuDizhiRes

interface LijigoumaiContract{
    interface View : IBaseView {
        fun showError(msg:String,errorCode:Int)
        fun setAddGoumaijilu(res: ResGoumaiJiluBean)
        fun setKehudizhi(res: KehuDizhiRes)
        fun setAddKehudizhi(res:KehuDizhiRes)
        /**
         * setDelKehuDizhi and setDelShopcart both take ResBean, so the two deletion replies differ
         * only by which callback receives them.
         */
        fun setDelKehuDizhi(res:ResBean)
        fun setDelShopcart(res:ResBean)
    }

    /**
     * In addgoumaijilu, shangpin_id and shuliang are Strings, jine and kuaidifei are Floats, and
     * dizhi_id and maijiauid are Ints, so callers must convert each value to its declared type
     * before calling.
     */
    interface Presenter : IPresenter<View> {
        /**
         * 添加购买纪录
         */
        fun addgoumaijilu(uid:Int, password:String, shangpin_id:String,
                           shuliang :String, jine:Float, kuaidifei:Float, dizhi_id:Int,
                           lxdh:String, liuyan:String, maijiauid:Int)

        /**
         *  联系人列表
         */
        fun requestKehuDizhiList(uid: Int,password: String)

        /**
         * 添加联系人
         */
        fun addkehudizhi(uid: Int,password: String,id:Int,
                         kehuname:String, kehudianhua:String, kehudizhi:String)

        /**
         * 地址删除
         */
        fun delKehudizhi(uid: Int,password: String,id: Int)

        /**
         * 从购物车删除
         */
        fun delShopCart(uid: Int,password: String,id: Int)
    }

}
