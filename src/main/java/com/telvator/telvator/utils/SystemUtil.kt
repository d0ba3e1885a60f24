package com.telvator.telvator.utils

import android.os.Build
import java.util.Locale

object SystemUtil {

    fun getDeviceBrand(): String {
        return Build.BRAND
    }

    fun getSystemModel(): String {
        return Build.MODEL
    }

    /**
     * Language code of the current locale, e.g. "zh".
     */
    fun getSystemLanguage(): String {
        return Locale.getDefault().language
    }

    /**
     * Android release, e.g. "15".
     */
    fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }
}
