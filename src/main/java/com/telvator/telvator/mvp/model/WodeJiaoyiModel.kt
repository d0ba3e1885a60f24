/*
 * Pages through the user's JiaoyiList. The first page needs uid, password, three Int filters and
 * page_count, and later pages come from a ready url.
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.shop.JiaoyiList
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

class WodeJiaoyiModel {

    /**
     * Same argument order as MaijiazhongxinModel.requestMaijiaJiaoyi, but it calls getWodejiaoyi.
     */
    fun requestWodeJiaoyi(uid:Int,password:String,daizhifu:Int,daifahuo:Int,daishouhuo:Int,page_count:Int): Observable<JiaoyiList> {
        return RetrofitManager.service.getWodejiaoyi("YOUR_APP_KEY_2",uid,password,daizhifu,daifahuo,daishouhuo,page_count)
            .compose(SchedulerUtils.ioToMain())
    }

    fun loadMoreData(url:String): Observable<JiaoyiList> {
        // Nothing is added to url before getMoreWodeJiaoyi.
        return RetrofitManager.service.getMoreWodeJiaoyi(url)
            .compose(SchedulerUtils.ioToMain())
    }
}
