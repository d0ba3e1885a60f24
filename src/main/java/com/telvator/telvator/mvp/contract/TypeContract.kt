/*
 * Declares a View and Presenter that load banners, a ShoptypeBean list and a paged ShangpinBean
 * list filtered by keyword and type_id. The first list goes to setShangpinData and later ones go
 * to setMoreData.
 */
package com.telvator.telvator.mvp.contract

import com.telvator.telvator.base.IBaseView
import com.telvator.telvator.base.IPresenter
import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.bean.shop.ShangpinBean
import com.telvator.telvator.bean.shop.ShoptypeBean

import java.util.ArrayList

interface TypeContract {

    interface View : IBaseView {
        fun setBannerData(bannerlist: ArrayList<BannerBean>)

        fun showError(msg: String,errorCode:Int)

        fun setTypeData(typelist: ArrayList<ShoptypeBean>)

        fun setShangpinData(shangpinlist:ArrayList<ShangpinBean>)

        fun setMoreData(shangpinlist:ArrayList<ShangpinBean>)
    }

    interface Presenter : IPresenter<View> {
        fun requestBannerData(category_id: Int, qukuaibianhao: Int, dan: Int)

        fun requestTypeData()

        fun requestShangpinData(keyword: String, type_id: Int, page_count: Int)

        /**
         * Takes no arguments, so the presenter must keep the keyword, type_id and paging position
         * from requestShangpinData to fetch the next page.
         */
        fun loadMoreData()
    }
}
