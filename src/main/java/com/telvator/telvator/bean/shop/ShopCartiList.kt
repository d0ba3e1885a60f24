/*
 * Carries a status code, tishi text and a list of ShopCartBean entries.
 */
package com.telvator.telvator.bean.shop

import java.io.Serializable
import java.util.ArrayList

data class ShopCartiList(

        val status: Int, val tishi: String, val data: ArrayList<ShopCartBean>

        ): Serializable
