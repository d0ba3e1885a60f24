package com.telvator.telvator.utils

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {

    /**
     * The installed versionName, or "" when the package cannot be read.
     */
    fun getVerName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }
}
