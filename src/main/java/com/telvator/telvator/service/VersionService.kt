/*
 * Compares a server's update description with the installed app version and always answers with a
 * dialog. The dialog is an update offer with the download url for a higher server code, or "no
 * update needed" otherwise. onResponses turns the response into an UpdateInfo through
 * Tools.getUpdateInfo and stores it in info before comparing. The class is also Parcelable, but it
 * writes no fields.
 */
package com.telvator.telvator.service

import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.telvator.telvator.R
import com.telvator.telvator.chongxie.version.core.AVersionService
import com.telvator.telvator.utils.Tools

import java.io.ByteArrayInputStream
import java.nio.charset.Charset

class VersionService() : AVersionService(), android.os.Parcelable {

    /**
     * Holds the UpdateInfo from the latest response. It is null until onResponses runs and after
     * unparcelling.
     */
    var info: UpdateInfo? = null

    /**
     * Reads nothing from the parcel, so a recreated instance starts empty.
     */
    constructor(parcel: Parcel) : this()

    /**
     * 本地版本VersionName
     */
    fun getVersionName(): String {

        return packageManager.getPackageInfo(packageName, 0).versionName

    }
    /**
     * 本地版本 VersionCode
     */
    fun getVersionCode(): Int {

        return  packageManager.getPackageInfo(packageName, 0).versionCode

    }



    override fun onResponses(service: AVersionService?, response: String?) {
        Log.e("读取到xml", response)
        info = Tools.getUpdateInfo(ByteArrayInputStream(response?.toByteArray(Charset.defaultCharset())))
        val serverCode = info?.versioncode;

        when {

            // The match is on the string, so local 10 against server "10" takes this branch and
            // passes a null url to the dialog.
            serverCode == getVersionCode().toString() -> //当前版本和服务器版本相等说明已是最新版本
                {
                    Log.e("版本号相同", serverCode)
                    showVersionDialog(
                        null,
                        "当前最新版本",
                        "无需更新！"
                    )
                }
            // The elvis operator applies before >, so a null code counts as 0 and lands in else.
            // Server "12" against local 10 shows the update offer.
            serverCode?.toInt() ?:0 > getVersionCode() -> {//服务器有新版本

                Log.e("版本号不相同 ", "${info!!.versioncode}localVersion${getVersionName()}")
                // On Android O and later, unknown-source installs need a per-app permission, so
                // the install note resource is appended.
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
            }
            else -> showVersionDialog(
                null,
                "当前最新版本",
                "无需更新！"
            )
        }
    }
    
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes nothing, which matches the parcel constructor reading nothing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    /**
     * Recreates instances through the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<VersionService> {
        override fun createFromParcel(parcel: Parcel): VersionService {
            return VersionService(parcel)
        }

        override fun newArray(size: Int): Array<VersionService?> {
            return arrayOfNulls(size)
        }
    }


}
