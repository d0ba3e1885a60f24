/*
 * Mutable data class pairing an integer status with a tishi string, compared by value.
 */
package com.telvator.telvator.chongxie.city

data class ResTishi(
    var status :Int,
    var tishi: String
)
