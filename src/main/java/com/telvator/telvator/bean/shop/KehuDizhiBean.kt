package com.telvator.telvator.bean.shop

import java.io.Serializable

//客户地址
data class KehuDizhiBean (var id:Int,var uid:Int,var kehudianhua:String,var kehuname:String,
                          var kehudizhi:String,var addtime:Int,var status:Int) : Serializable
