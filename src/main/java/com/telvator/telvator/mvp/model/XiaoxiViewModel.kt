/*
 * Requests a ResBean through getXiaoxiViewRes for the given uid, id and password, applying the
 * same SchedulerUtils.ioToMain() transformer before callers subscribe.
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

class XiaoxiViewModel {

    fun requestXiaoxiViewRes(uid: Long, id: Int, password: String): Observable<ResBean> {
        return RetrofitManager.service.getXiaoxiViewRes("YOUR_API_KEY", uid, id, password)
            .compose(SchedulerUtils.ioToMain())
    }

}
