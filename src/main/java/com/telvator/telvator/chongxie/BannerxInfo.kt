package com.telvator.telvator.chongxie

import com.telvator.telvator.bean.BannerBean

/**
 * One home banner page: the XBanner model that carries its BannerBean.
 */
class BannerxInfo(private val bannerBean: BannerBean) {

    fun getBanner(): BannerBean {
        return bannerBean
    }
}
