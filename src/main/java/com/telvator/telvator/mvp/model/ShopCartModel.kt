/*
 * Lists the user's ShopCartiList and deletes an entry by id. Both calls send the second key string
 * with uid and password through SchedulerUtils.ioToMain().
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.shop.ShopCartiList
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

class ShopCartModel {

    fun requestShopCart(uid:Int,password:String): Observable<ShopCartiList> {
        return RetrofitManager.service.getShopCart("YOUR_APP_KEY_2",uid,password)
            .compose(SchedulerUtils.ioToMain())
    }


    /**
     * Makes the same call with the same key as LijigoumaiModel.delShopCart.
     */
    fun delShopCart(uid:Int,password:String,id:Int): Observable<ResBean> {
        return RetrofitManager.service.delshopcart("YOUR_APP_KEY_2",uid,password,id)
            .compose(SchedulerUtils.ioToMain())
    }


}
