/*
 * Supplies ShoptypeBean types, banners and ShangpinList pages. The first page comes from
 * requestShangpinData, and later pages come from loadMoreData with a ready url.
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.bean.shop.ShangpinList
import com.telvator.telvator.bean.shop.ShoptypeBean
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

import java.util.ArrayList

class TypeModel {

    fun getTypeData(): Observable<ArrayList<ShoptypeBean>> {
        // Makes the same call as ShouyeModel.getTypeData, with only the second key string.
        return RetrofitManager.service.getTypeListData("YOUR_APP_KEY_2")
            .compose(SchedulerUtils.ioToMain())
    }

    fun requestBannerData(category_id:Int,qukuaibianhao:Int,dan:Int): Observable<ArrayList<BannerBean>> {
        return RetrofitManager.service.getBannerListData(category_id,qukuaibianhao,dan)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Passes "" as the tuijian argument of getShangpinData, so callers here cannot set it.
     * ShouyeModel exposes that argument instead.
     */
    fun requestShangpinData(keyword: String,type_id: Int,page_count:Int): Observable<ShangpinList> {
        return RetrofitManager.service.getShangpinData("YOUR_APP_KEY_2","",keyword,type_id,page_count)
            .compose(SchedulerUtils.ioToMain())
    }

    fun loadMoreData(url:String): Observable<ShangpinList> {
        // Adds no key or page number; url alone decides what is fetched.
        return RetrofitManager.service.getMoreShangpinListData(url)
            .compose(SchedulerUtils.ioToMain())
    }
}
