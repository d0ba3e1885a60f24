package com.telvator.telvator.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.DisplayMetrics
import android.util.Xml
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import com.telvator.telvator.service.UpdateInfo
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Tools {

    private const val REQUEST_EXTERNAL_STORAGE = 1

    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    fun dip2px(context: Context, dpValue: Float): Int {
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun dp2px(context: Context, dpValue: Float): Int {
        return dip2px(context, dpValue)
    }

    /**
     * Formats a time in milliseconds with the given SimpleDateFormat pattern.
     */
    fun showTime(millis: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    /**
     * Date and time of a time in milliseconds, e.g. "2023-11-14 22:13:20".
     */
    fun getDatetimeToString(millis: Long): String {
        return showTime(millis, "yyyy-MM-dd HH:mm:ss")
    }

    /**
     * The day of a time in milliseconds, e.g. "2023-11-14".
     */
    fun getDatetimeToStringDate(millis: Long): String {
        return showTime(millis, "yyyy-MM-dd")
    }

    /**
     * Asks for the storage permissions when they are not granted yet.
     */
    fun verifyStoragePermissions(activity: Activity) {
        val permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
        }
    }

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * Height of the whole display, system bars included.
     */
    fun getTotalScreenHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return metrics.heightPixels
    }

    /**
     * Reads version.xml: the versioncode, versionname, url, description and url_server tags. A
     * missing tag reads as an empty string; null when the text is not XML or has no versioncode.
     */
    fun getUpdateInfo(inputStream: InputStream): UpdateInfo? {
        var versioncode: String? = null
        var versionname = ""
        var url = ""
        var description = ""
        var urlServer = ""
        try {
            val parser = Xml.newPullParser()
            parser.setInput(inputStream, "utf-8")
            var type = parser.eventType
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "versioncode" -> versioncode = parser.nextText().trim()
                        "versionname" -> versionname = parser.nextText().trim()
                        "url" -> url = parser.nextText().trim()
                        "description" -> description = parser.nextText().trim()
                        "url_server" -> urlServer = parser.nextText().trim()
                    }
                }
                type = parser.next()
            }
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        return versioncode?.let { UpdateInfo(it, versionname, url, description, urlServer) }
    }
}
