/*
 * Requests an ArrayList of BannerBean for category_id, qukuaibianhao and dan. Unlike the keyed
 * calls in the other models, it sends no key string, uid or password.
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

import java.util.ArrayList

class MainModel {

    fun requestBannerData(category_id:Int,qukuaibianhao:Int,dan:Int): Observable<ArrayList<BannerBean>> {
        return RetrofitManager.service.getBannerListData(category_id,qukuaibianhao,dan)
            .compose(SchedulerUtils.ioToMain())
    }
}
