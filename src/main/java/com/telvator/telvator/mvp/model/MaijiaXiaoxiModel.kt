/*
 * Pages through MaijiaXiaoxiList results. requestMaijiaXiaoxi builds the first request from a key,
 * uid, password, touid and page_count. loadMoreData passes a whole url string straight to
 * getMoreMaijiaXiaoxi.
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.shop.MaijiaXiaoxiList
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

class MaijiaXiaoxiModel {

    fun requestMaijiaXiaoxi(uid:Int,password:String,touid:Int,page_count:Int): Observable<MaijiaXiaoxiList> {
        return RetrofitManager.service.getMaijiaXiaoxi("YOUR_APP_KEY_2",uid,password,touid,page_count)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * This method adds no key, uid or password to url. The caller supplies the full url.
     */
    fun loadMoreData(url:String): Observable<MaijiaXiaoxiList> {
        return RetrofitManager.service.getMoreMaijiaXiaoxi(url)
            .compose(SchedulerUtils.ioToMain())
    }
}
