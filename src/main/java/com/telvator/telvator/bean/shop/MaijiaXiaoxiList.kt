/*
 * Holds one page of Xiaoxi records with paging counters. The ArrayList can still be changed even
 * though data is a val.
 */
package com.telvator.telvator.bean.shop

import com.telvator.telvator.bean.xiaoxi.Xiaoxi
import java.io.Serializable
import java.util.ArrayList

data class MaijiaXiaoxiList(val total: Int, val per_page: Int, val current_page: Int, val last_page:Int,
                            val data: ArrayList<Xiaoxi>) : Serializable
