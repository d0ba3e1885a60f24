/*
 * Holds seventeen mutable fields in a Kotlin data class, which generates equals, hashCode, copy
 * and toString from all of them. Being Serializable allows Java object serialization.
 */
package com.telvator.telvator.bean

import java.io.Serializable

data class BannerBean(
        var id:Int,
        var murl:String,
        var url:String,
        var category : Int ,
        var title : String ,
        var description : String ,
        var status : Int  ,
        var create_time : Int ,
        var paixu : Int ,
        var shuoming : String ,
        var zan : Int ,
        var fanzan : Int ,
        var start_time : Int ,
        var end_time : Int ,
        var qukuaibianhao : Int ,
        var pic : String ,
        var urltype : String
        ) : Serializable
