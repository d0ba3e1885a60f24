/*
 * Fetches one JiaoyiViewRes for the given id from RetrofitManager.service, sending a fixed key
 * string, uid and password first, and returns the stream after SchedulerUtils.ioToMain().
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.shop.JiaoyiViewRes
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

class JiaoyiViewModel {
    fun requestJiaoyiView(uid:Int,password:String,id:Int): Observable<JiaoyiViewRes> {
        return RetrofitManager.service.getJiaoyiView("YOUR_APP_KEY_1",uid,password,id)
            .compose(SchedulerUtils.ioToMain())
    }
}
