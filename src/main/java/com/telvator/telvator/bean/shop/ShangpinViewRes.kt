/*
 * Pairs a status code and tishi text with one ShangpinBean in find.
 */
package com.telvator.telvator.bean.shop

import java.io.Serializable

data class ShangpinViewRes(

        val status: Int, val tishi: String, val find: ShangpinBean

        ): Serializable
