package com.telvator.telvator.utils

import android.app.Activity
import android.content.Intent
import com.telvator.telvator.Constants
import com.telvator.telvator.activity.SearchActivity
import com.telvator.telvator.activity.ShangpinViewActivity
import com.telvator.telvator.activity.WebLiuLanActivity
import com.telvator.telvator.bean.BannerBean

object GoToUtils {

    /**
     * Opens the search results for the keywords and the category type_id (0 for all).
     */
    fun gotoSearch(activity: Activity, keywords: String, typeId: Int) {
        val intent = Intent(activity, SearchActivity::class.java)
        intent.putExtra("keywords", keywords)
        intent.putExtra("type_id", typeId)
        activity.startActivity(intent)
    }

    /**
     * Opens the detail page of the product with this id.
     */
    fun goToShangpinView(activity: Activity, id: Int) {
        activity.startActivity(Intent(activity, ShangpinViewActivity::class.java).putExtra("id", id))
    }

    /**
     * Opens the banner's murl in the web page screen, with its title, picture and description
     * for sharing.
     */
    fun goToWebliulanqi(activity: Activity, banner: BannerBean) {
        val intent = Intent(activity, WebLiuLanActivity::class.java)
        intent.putExtra(Constants.TIAO_ZHUAN_URL, banner.murl)
        intent.putExtra("title", banner.title)
        intent.putExtra("imageUrl", banner.pic)
        intent.putExtra("description", banner.description)
        activity.startActivity(intent)
    }
}
