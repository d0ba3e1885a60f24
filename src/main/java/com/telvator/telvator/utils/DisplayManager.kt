package com.telvator.telvator.utils

import android.content.Context
import android.util.DisplayMetrics

object DisplayManager {

    private var displayMetrics: DisplayMetrics? = null

    /**
     * Keeps the display metrics of the application's context.
     */
    fun init(context: Context) {
        displayMetrics = context.resources.displayMetrics
    }
}
