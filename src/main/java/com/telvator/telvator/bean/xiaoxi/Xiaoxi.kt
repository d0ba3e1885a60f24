/*
 * Holds one Xiaoxi record's fourteen mutable properties; as a Serializable data class it gets
 * equals, hashCode and copy over all of them.
 */
package com.telvator.telvator.bean.xiaoxi

import java.io.Serializable

data class Xiaoxi(
    var id: Int,
    var title: String,
    var content: String,
    var f_uid: Int,
    var t_uid: Int,
    var isnew: Int,
    var ispush: Int,
    var addtime: Int,
    var type: Int,
    var event_id: Int,
    var aid: Int,
    var typename: String,
    var nickname: String,
    var pic: String
): Serializable
