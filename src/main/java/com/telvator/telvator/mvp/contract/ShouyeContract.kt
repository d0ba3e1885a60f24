/*
 * Declares a View and Presenter that fill one screen from independent requests for banners, a
 * ShoptypeBean list and three ShangpinBean lists. Each result has its own View setter, and all
 * failures share showError.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.bean.shop.ShangpinBean
import com.telvator.telvator.bean.shop.ShoptypeBean

import java.util.ArrayList

interface ShouyeContract {

    interface View : IBaseView {
        fun setBannerData(bannerlist: ArrayList<BannerBean>)

        fun showError(msg: String,errorCode:Int)

        fun setTypeData(typelist: ArrayList<ShoptypeBean>)

        fun setJingpinData(shangpinlist:ArrayList<ShangpinBean>)

        fun setRemaiData(shangpinlist:ArrayList<ShangpinBean>)

        fun setZhekouData(shangpinlist:ArrayList<ShangpinBean>)

    }

    interface Presenter : IPresenter<View> {
        fun requestBannerData(category_id:Int,qukuaibianhao:Int,dan:Int)

        fun requestTypeData()

        /**
         * requestJingpinData, requestRemaiData and requestZhekouData share this signature. Their
         * results are kept apart only by which setter receives each list. None of them has a
         * load-more call.
         */
        fun requestJingpinData(tuijian:String, keyword :String, type_id:Int, page_count:Int)

        fun requestRemaiData(tuijian:String, keyword :String, type_id:Int, page_count:Int)

        fun requestZhekouData(tuijian:String, keyword :String, type_id:Int, page_count:Int)

    }
}
