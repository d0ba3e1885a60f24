package com.telvator.telvator.bean.shop

import java.io.Serializable

//商品参数：名称和值
data class CanshuBean(var id: Int, var name: String, var value: String) : Serializable
