package com.telvator.telvator.bean.shop

import java.io.Serializable
import java.util.ArrayList

/**
 * An order. uid and nickname are the buyer's; addtime is in seconds; zhifu, fahuo and shouhuo are
 * 1 once paid, shipped and received; status is 0 while the order is open.
 */
data class JiaoyiBean(
        var id: Int,
        var uid: Int,
        var nickname: String,
        var addtime: Int,
        var jiaoyi_shangpin_list: ArrayList<JiaoyiShangpin>,
        var lxdh: String,
        var liuyan: String,
        var jine: Float,
        var kuaidifei: Float,
        var zhifu: Int,
        var fahuo: Int,
        var shouhuo: Int,
        var kuaidiname: String,
        var kuaididanhao: String,
        var fahuoshuoming: String,
        var kehudizhi: KehuDizhiBean,
        var status: Int
        ) : Serializable
