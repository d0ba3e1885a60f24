/*
 * Serves two calls. requestShangpinFind fetches a ShangpinViewRes by id using only the fourth key
 * string. requestAddShopCart sends uid, password and id to addshopcart and returns a ResBean.
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.shop.ShangpinViewRes
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

class ShangpinViewModel {
    fun requestShangpinFind(id:Int): Observable<ShangpinViewRes> {
        return RetrofitManager.service.getShangpinFind("YOUR_APP_KEY_4",id)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Uses the second key string, not the fourth one used by requestShangpinFind.
     */
    fun requestAddShopCart(uid:Int,password:String,id:Int): Observable<ResBean> {
        return RetrofitManager.service.addshopcart("YOUR_APP_KEY_2",uid,password,id)
            .compose(SchedulerUtils.ioToMain())
    }
}
