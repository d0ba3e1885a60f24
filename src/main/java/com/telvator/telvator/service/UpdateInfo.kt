package com.telvator.telvator.service

// 版本信息类
    data class UpdateInfo(
        var versioncode: String, var versionname: String,
        var url: String,
        var description: String,
        var url_server:String

)
