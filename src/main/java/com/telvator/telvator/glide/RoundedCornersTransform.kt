/*
 * Turns a picture into a center-cropped bitmap with rounded corners. transform crops first, then
 * paints the crop through a BitmapShader into a pooled ARGB_8888 bitmap as a rounded rectangle.
 * Squares are then painted back over each corner that was turned off. key() joins the radius and
 * the four flags, and it drives the disk cache key, equals and hashCode alike. Call setNeedCorner
 * before the transform is handed to Glide, because it changes the key.
 */
package com.telvator.telvator.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Center-crops the picture to the target size and rounds the corners chosen with setNeedCorner
 * (all four unless set) with the radius in pixels.
 */
class RoundedCornersTransform(context: Context, private val radius: Int) : BitmapTransformation() {

    private var leftTop = true
    private var rightTop = true
    private var leftBottom = true
    private var rightBottom = true

    fun setNeedCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        this.leftTop = leftTop
        this.rightTop = rightTop
        this.leftBottom = leftBottom
        this.rightBottom = rightBottom
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val width = source.width
        val height = source.height
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // Corners outside the rounded rectangle stay transparent only if the bitmap has alpha; a
        // reused pooled bitmap may have lost it.
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Source and result are the same size, so the shader maps each pixel straight across, and
        // any shape drawn with this paint shows the picture.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val w = width.toFloat()
        val h = height.toFloat()
        val r = radius.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, w, h), r, r, paint)
        // square off the corners that stay sharp
        if (!leftTop) canvas.drawRect(0f, 0f, r, r, paint)
        // Example: width 200, r 20 paints the square x 180..200, y 0..20 with the picture, filling
        // back the cut-off top-right corner.
        if (!rightTop) canvas.drawRect(w - r, 0f, w, r, paint)
        if (!leftBottom) canvas.drawRect(0f, h - r, r, h, paint)
        if (!rightBottom) canvas.drawRect(w - r, h - r, w, h, paint)
        return result
    }

    private fun key(): String {
        return "$ID:$radius:$leftTop:$rightTop:$leftBottom:$rightBottom"
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean {
        // Equality rests on the key only, so two instances with the same radius and corners count
        // as the same transformation in Glide's caches.
        return other is RoundedCornersTransform && other.key() == key()
    }

    override fun hashCode(): Int {
        return key().hashCode()
    }

    companion object {
        private const val ID = "com.telvator.telvator.glide.RoundedCornersTransform"
    }
}
