/*
 * Holds one user's profile and account details as mutable values and can be passed through Java
 * serialization.
 */
package com.telvator.telvator.bean

import java.io.Serializable

/**
 * The generated equals, hashCode and copy cover all nineteen properties, so changing any var
 * changes equality and hashing.
 */
data class UserInfo(var uid: Long, var resideprovince: String,var  residecity: String, var username: String,
                    var bio: String,var  nickname: String, var interest: String, var gender: String,
                    var headerurl: String, var qq: String, var mobile: String, var email: String,
                    var realname: String, var company: String, var position: String,var  password: String,
                    var birthyear: String, var birthmonth: String,var  birthday: String ) : Serializable {
}
