/*
 * Mutable Serializable record of id, name, pid, paixu and pic, where pid is a String while id is
 * an Int.
 */
package com.telvator.telvator.bean.shop

import java.io.Serializable

data class ShoptypeBean(
        var id: Int,
        var name: String,

        var pid: String,

        var paixu: Int,

        var pic: String

        ): Serializable
