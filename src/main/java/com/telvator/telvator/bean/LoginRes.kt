/*
 * Serializing it also serializes logininfo, so UserInfo must be Serializable too.
 */
package com.telvator.telvator.bean

import java.io.Serializable

data class LoginRes(var jg:Int, var logininfo: UserInfo, var tishi:String):Serializable
