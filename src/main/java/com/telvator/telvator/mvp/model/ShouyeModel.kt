/*
 * Gathers three independent requests: the ShoptypeBean list, banners, and a ShangpinList page.
 * Each one is composed with SchedulerUtils.ioToMain(), and none depends on another's result.
 */
package com.telvator.telvator.mvp.model

import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.bean.shop.ShangpinList
import com.telvator.telvator.bean.shop.ShoptypeBean
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils

import io.reactivex.Observable

import java.util.ArrayList

class ShouyeModel {

    fun getTypeData(): Observable<ArrayList<ShoptypeBean>> {
        // Sends only the second key string, with no user fields.
        return RetrofitManager.service.getTypeListData("YOUR_APP_KEY_2")
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Makes the same unkeyed banner call as MainModel and TypeModel.
     */
    fun requestBannerData(category_id:Int,qukuaibianhao:Int,dan:Int): Observable<ArrayList<BannerBean>> {
        return RetrofitManager.service.getBannerListData(category_id,qukuaibianhao,dan)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * tuijian is a String that goes before keyword. TypeModel reaches this same service call but
     * with tuijian fixed.
     */
    fun requestShangpinData(tuijian:String,keyword: String,type_id: Int,page_count:Int): Observable<ShangpinList> {
        return RetrofitManager.service.getShangpinData("YOUR_APP_KEY_2",tuijian,keyword,type_id,page_count)
            .compose(SchedulerUtils.ioToMain())
    }

}
