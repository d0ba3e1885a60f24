/*
 * Reads a server's update description and shows an update dialog only when the server's version
 * code is higher than the installed one. onResponses parses the response into an UpdateInfo with
 * Tools.getUpdateInfo and compares its versioncode with this package's versionCode. Equal or lower
 * codes end without any dialog.
 */
package com.telvator.telvator.service

import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.telvator.telvator.R
import com.telvator.telvator.chongxie.version.core.AVersionService
import com.telvator.telvator.utils.Tools

import java.io.ByteArrayInputStream
import java.nio.charset.Charset

class VersionMainService : AVersionService() {

    /**
     * Holds the UpdateInfo from the latest response. It stays null until onResponses runs.
     */
    var info: UpdateInfo? = null

    /**
     * 本地版本 VersionCode
     */
    fun getVersionCode(): Int {

        return packageManager.getPackageInfo(packageName, 0).versionCode

    }

    /**
     * 本地版本VersionName
     */
    fun getVersionName(): String {

        return packageManager.getPackageInfo(packageName, 0).versionName

    }

    override fun onResponses(service: AVersionService?, response: String?) {

        Log.e("读取到xml", response)
        info = Tools.getUpdateInfo(ByteArrayInputStream(response?.toByteArray(Charset.defaultCharset())))
        val serverCode = info?.versioncode

        when {

            // This check compares strings, so server "10" against local 10 matches, but "010"
            // falls through to the numeric test, where 10 > 10 fails and the else branch returns.
            serverCode == getVersionCode().toString() -> //当前版本和服务器版本相等说明已是最新版本，无需更新直接return就行了
                Log.e("版本号相同", serverCode)
            // The elvis operator binds tighter than >, so a null code counts as 0. Server "12"
            // against local 10 gives 12 > 10 and shows the dialog.
            serverCode?.toInt() ?:0 > getVersionCode() -> {//服务器有新版本

                Log.e("版本号不相同 ", "${info!!.versioncode}localVersion${getVersionName()}")
                // On Android O and later, installing APKs needs a per-app unknown-sources
                // permission, so the message also gets the string_install_unknow_apk_note text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showVersionDialog(
                        info?.url,
                        "检测到新版本:${info!!.versionname}",
                        info?.description + "\n\n当前版本：${getVersionName()}" + "\n\n" +application. getString(R.string.string_install_unknow_apk_note)
                    )
                } else {
                    showVersionDialog(
                        info?.url,
                        "检测到新版本:${info!!.versionname}",
                        info?.description + "\n\n当前版本：${getVersionName()}"
                    )
                }
            }else -> return
        }
    }

    override fun onBind(intent: Intent): IBinder {
        // TODO: Return the communication channel to the service.
        throw UnsupportedOperationException("Not yet implemented")
    }


}
