/*
 * A plain class, so equals compares identity rather than status and tishi.
 */
package com.telvator.telvator.bean

import java.io.Serializable

class ResBean(var status:Int, var tishi : String) :Serializable
