package com.telvator.telvator.bean.shop

import com.telvator.telvator.bean.xiaoxi.Xiaoxi
import java.io.Serializable

//发送消息的返回：状态、提示和新消息
data class AddXiaoxiBean(var status: Int, var tishi: String, var data: Xiaoxi) : Serializable
