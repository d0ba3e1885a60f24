/*
 * Both functions make the same getXiaoxiData call, passing uid, password and p through unchanged,
 * and return an Observable of XiaoxiData composed with SchedulerUtils.ioToMain().
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.xiaoxi.XiaoxiData
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

class XiaoxiDataModel {

    fun requestXiaoxiList(uid: Long, password: String, p: Int): Observable<XiaoxiData> {
        return RetrofitManager.service.getXiaoxiData("YOUR_API_KEY", uid, password, p)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Same request and transformer as requestXiaoxiList; only the p the caller passes differs
     * between the two.
     */
    fun loadMoreData(uid: Long, password: String, p: Int): Observable<XiaoxiData> {
        return RetrofitManager.service.getXiaoxiData("YOUR_API_KEY", uid, password, p)
            .compose(SchedulerUtils.ioToMain())
    }

}
