/*
 * Carries status, tishi and jiaoyi_id; as a non-data class, equals checks identity only.
 */
package com.telvator.telvator.bean

import java.io.Serializable

class ResGoumaiJiluBean(var status:Int, var tishi : String, var jiaoyi_id:Int) :Serializable
