/*
 * Groups count, p, tishi and an ArrayList of Xiaoxi; serializes whole because Xiaoxi is
 * Serializable.
 */
package com.telvator.telvator.bean.xiaoxi

import java.io.Serializable

data class XiaoxiData(
    var count: Int,
    var p: Int,
    var tishi: String,
    var list: ArrayList<Xiaoxi>
): Serializable
