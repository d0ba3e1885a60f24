package com.telvator.telvator.bean.shop

import java.io.Serializable

//订单详情
data class JiaoyiViewRes(val status: Int, val tishi: String, val find: JiaoyiBean) : Serializable
