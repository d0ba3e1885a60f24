package com.telvator.telvator.bean.shop

import java.io.Serializable
import java.util.ArrayList

//客户地址返回
data class KehuDizhiRes(val status:Int,val tishi:String,val dizhilist:ArrayList<KehuDizhiBean>) : Serializable
