/*
 * Mutable Serializable record linking a uid to a shangpin_id, its ShangpinBean, a shuoliang count
 * and two time fields.
 */
package com.telvator.telvator.bean.shop

import java.io.Serializable

data class ShopCartBean(

        var id: Int, var uid: Int, var shangpin_id: String, var shuoliang: Int, var addtime: Int,

        var status: Int, var updatetime: Int, var shangpin: ShangpinBean

        ): Serializable
