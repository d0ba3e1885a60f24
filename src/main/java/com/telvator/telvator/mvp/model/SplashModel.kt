/*
 * Requests banner data sized by tmpw and tmph, and attaches four values from SystemUtil. Those
 * values are also written to the error log under the tag "sys" first.
 */
package com.telvator.telvator.mvp.model

import android.util.Log

import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.rx.scheduler.SchedulerUtils
import com.telvator.telvator.utils.SystemUtil

import io.reactivex.Observable

import java.util.ArrayList

class SplashModel {

    fun requestBannerData(category_id:Int,qukuaibianhao:Int,dan:Int,tmpw:Int,tmph:Int): Observable<ArrayList<BannerBean>> {
        // Each SystemUtil getter runs twice, once for these logs and again for the request. The
        // logged and sent values are therefore read separately.
        Log.e("sys", "手机厂商：" + SystemUtil.getDeviceBrand())
        Log.e("sys", "手机型号：" + SystemUtil.getSystemModel())
        Log.e("sys", "手机当前系统语言：" + SystemUtil.getSystemLanguage())
        Log.e("sys", "Android系统版本号：" + SystemUtil.getSystemVersion())
        return RetrofitManager.service.getBannerListTmpData(category_id,qukuaibianhao,dan,tmpw,tmph,SystemUtil.getDeviceBrand(),SystemUtil.getSystemModel(),SystemUtil.getSystemLanguage(),SystemUtil.getSystemVersion())
            .compose(SchedulerUtils.ioToMain())
    }
}
