/*
 * Wraps five calls on RetrofitManager.service: add and list entries returning KehuDizhiRes, delete
 * one entry by id, add a goumaijilu record, and delete a shop cart entry. Each method passes a
 * fixed key string first, then its own arguments unchanged, and composes
 * SchedulerUtils.ioToMain(). The class keeps no state, so the calls can be made in any order.
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.ResGoumaiJiluBean
import com.telvator.telvator.bean.shop.KehuDizhiRes
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

class LijigoumaiModel {

    fun addkehudizhi(uid:Int,password:String,id:Int,kehuname:String,kehudianhua:String,kehudizhi:String): Observable<KehuDizhiRes> {

        return RetrofitManager.service.addkehudizhi("YOUR_APP_KEY_1",uid,password,id,kehuname,kehudianhua,kehudizhi)
            .compose(SchedulerUtils.ioToMain())
    }

    fun requestKehuDizhiList(uid:Int,password:String): Observable<KehuDizhiRes> {

        return RetrofitManager.service.getDizhiList("YOUR_APP_KEY_1",uid,password)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * jine and kuaidifei are sent as Float, while shangpin_id and shuliang are sent as String. The
     * arguments are positional, so this order must match the order that service.addgoumaijilu
     * declares.
     */
    fun addgoumaijilu(uid:Int,password:String,shangpin_id:String,shuliang:String,jine:Float,kuaidifei:Float,dizhi_id:Int,lxdh:String,liuyan:String,maijiauid:Int): Observable<ResGoumaiJiluBean> {

        return RetrofitManager.service.addgoumaijilu("YOUR_APP_KEY_1",uid,password,shangpin_id,shuliang,jine,kuaidifei,dizhi_id,lxdh,liuyan,maijiauid)
            .compose(SchedulerUtils.ioToMain())
    }


    fun delkehudizhi(uid:Int,password:String,id:Int): Observable<ResBean> {

        return RetrofitManager.service.delkehudizhi("YOUR_APP_KEY_1",uid,password,id)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Uses the second key string, unlike the other four methods here. It makes the same call with
     * the same arguments as ShopCartModel.delShopCart.
     */
    fun delShopCart(uid:Int,password:String,id:Int): Observable<ResBean> {
        return RetrofitManager.service.delshopcart("YOUR_APP_KEY_2",uid,password,id)
            .compose(SchedulerUtils.ioToMain())
    }

}
