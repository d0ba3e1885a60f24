package com.telvator.telvator.bean.city

import android.content.Context
import java.io.IOException

class GetJsonDataUtil {

    /**
     * The text of an asset file, or "" when it cannot be read.
     */
    fun getJson(context: Context, fileName: String): String {
        return try {
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }
}
