package com.telvator.telvator.bean.shop

import java.io.Serializable
import java.util.ArrayList

/**
 * A product. css and js list the page's stylesheet and script addresses and may be absent; jine
 * and yunfei are prices in yuan; baoyou is 1 for free shipping.
 */
data class ShangpinBean(
        var id: Int,
        var uid: Int,
        var name: String,
        var pic: String,
        var jine: Float,
        var kucun: Int,
        var danwei: String,
        var province: String,
        var city: String,
        var baoyou: Int,
        var yunfei: Float,
        var nickname: String,
        var view: Int,
        var shoucang: Int,
        var qitianwuliyou: String,
        var canshu: ArrayList<CanshuBean>,
        var css: ArrayList<String>?,
        var js: ArrayList<String>?,
        var content: String,
        var description: String,
        var shareurl: String
        ) : Serializable
