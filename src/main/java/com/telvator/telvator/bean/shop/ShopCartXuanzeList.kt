/*
 * Wraps a ShopCartBean with its list position, a xuanze flag and a separate shuliang value.
 */
package com.telvator.telvator.bean.shop

import java.io.Serializable

data class ShopCartXuanzeList(

        val position: Int, val xuanze: Boolean, val shuliang: Int, val item: ShopCartBean

        ): Serializable
