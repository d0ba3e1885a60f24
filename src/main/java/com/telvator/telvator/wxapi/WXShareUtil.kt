package com.telvator.telvator.wxapi

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import com.telvator.telvator.MyApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.File
import java.io.FileOutputStream

object WXShareUtil {

    private const val FILE_PROVIDER_AUTHORITY = "com.telvator.telvator.fileprovider"

    /**
     * Copies the text to the clipboard.
     */
    fun Fuzhilianjie(text: String, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * Draws the view as it is now into a picture file and returns that file's content Uri.
     */
    fun viewToUri(context: Context, view: View): Uri {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmapToUri(context, bitmap)
    }

    /**
     * Saves the bitmap as a PNG under the app's external files folder and returns its content Uri
     * from the app's FileProvider.
     */
    fun bitmapToUri(context: Context, bitmap: Bitmap): Uri {
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "share")
        dir.mkdirs()
        val file = File(dir, "share_" + System.currentTimeMillis() + "_" + bitmap.hashCode() + ".png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
    }

    /**
     * Offers the pictures and the text to a share target such as Weibo.
     */
    fun shareWeibo(context: Context, uris: ArrayList<Uri>, text: String) {
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = "image/*"
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享到"))
    }

    /**
     * Shares a web page with the thumbnail through WeChat: to a friend for "py", to moments for
     * "pyq".
     */
    fun WXWebpageShare(bitmap: Bitmap, url: String, title: String?, description: String?, context: Context, type: String) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        msg.setThumbImage(bitmap)
        val req = SendMessageToWX.Req()
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        req.scene = if (type == "pyq") SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        // the IWXAPI that MyApplication created and registered at start
        (context.applicationContext as MyApplication).api!!.sendReq(req)
    }
}
