/*
 * Returns the pixel width and height from the display metrics of the context's resources, read on
 * each call.
 */
package com.telvator.telvator.utils

import android.content.Context

object ScreenUtil {

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }
}
