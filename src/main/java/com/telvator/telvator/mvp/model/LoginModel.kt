/*
 * Requests a LoginRes for a mobile and password. Here the fixed key string is the second argument
 * of getLoginRes, not the first as in the other models.
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.LoginRes
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

class LoginModel {

    fun getLoginRes(mobile: String, password: String): Observable<LoginRes>{
        return RetrofitManager.service.getLoginRes(mobile,"YOUR_APP_KEY_3",password)
            .compose(SchedulerUtils.ioToMain())
    }

}
