/*
 * Holds one page of JiaoyiBean records, plus the total count, page size and page numbers.
 */
package com.telvator.telvator.bean.shop

import java.io.Serializable
import java.util.ArrayList

data class JiaoyiList(val total: Int, val per_page: Int, val current_page: Int, val last_page:Int,
                      val data: ArrayList<JiaoyiBean>) : Serializable
