/*
 * Pairs a ShangpinBean with the integer shuliang in one read-only, serializable value.
 */
package com.telvator.telvator.bean.shop

import java.io.Serializable

data class JiaoyiShangpin(val shuliang: Int,val shangpin: ShangpinBean) : Serializable
