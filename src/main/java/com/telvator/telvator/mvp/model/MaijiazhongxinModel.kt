/*
 * Pages through JiaoyiList results. requestMaijiaJiaoyi sends a key, the user's uid and password,
 * and three Int filters. loadMoreData fetches a later page from a ready url.
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.shop.JiaoyiList
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

class MaijiazhongxinModel {

    /**
     * daizhifu, daifahuo and daishouhuo are forwarded as given, in that order, after uid and
     * password.
     */
    fun requestMaijiaJiaoyi(uid:Int,password:String,daizhifu:Int,daifahuo:Int,daishouhuo:Int,page_count:Int): Observable<JiaoyiList> {
        return RetrofitManager.service.getMaijiajiaoyi("YOUR_APP_KEY_2",uid,password,daizhifu,daifahuo,daishouhuo,page_count)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Adds nothing to url; it is sent as is to getMoreMaijiaJiaoyi.
     */
    fun loadMoreData(url:String): Observable<JiaoyiList> {
        return RetrofitManager.service.getMoreMaijiaJiaoyi(url)
            .compose(SchedulerUtils.ioToMain())
    }
}
