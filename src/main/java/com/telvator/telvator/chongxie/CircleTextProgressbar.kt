package com.telvator.telvator.chongxie

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A round countdown: the text sits in a filled circle with an outline, and a ring around it runs
 * out clockwise from full to empty over TIME_MILLIS once reStart() is called.
 */
class CircleTextProgressbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var outLineColor = Color.BLACK
    private val outLineWidth = 2
    private var inCircleColor = Color.TRANSPARENT
    private var progressLineColor = Color.BLUE
    private var progressLineWidth = 8

    /**
     * Remaining part of the ring, from 100 (full) down to 0.
     */
    private var progress = 100

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mArcRect = RectF()
    private val bounds = Rect()

    private val progressChangeTask = object : Runnable {
        override fun run() {
            removeCallbacks(this)
            progress -= 1
            if (progress > 0) {
                postDelayed(this, TIME_MILLIS / 100)
            } else {
                progress = 0
            }
            invalidate()
        }
    }

    init {
        gravity = Gravity.CENTER
    }

    fun setOutLineColor(outLineColor: Int) {
        this.outLineColor = outLineColor
        invalidate()
    }

    fun setInCircleColor(inCircleColor: Int) {
        this.inCircleColor = inCircleColor
        invalidate()
    }

    fun setProgressColor(progressLineColor: Int) {
        this.progressLineColor = progressLineColor
        invalidate()
    }

    fun setProgressLineWidth(progressLineWidth: Int) {
        this.progressLineWidth = progressLineWidth
        invalidate()
    }

    /**
     * Fills the ring again and starts it running out.
     */
    fun reStart() {
        removeCallbacks(progressChangeTask)
        progress = 100
        invalidate()
        postDelayed(progressChangeTask, TIME_MILLIS / 100)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(progressChangeTask)
        super.onDetachedFromWindow()
    }

    /**
     * Square, as large as the text needs in either direction.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = maxOf(measuredWidth, measuredHeight)
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        getDrawingRect(bounds)
        val size = minOf(bounds.width(), bounds.height())
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        val outerRadius = size / 2f

        mPaint.style = Paint.Style.FILL
        mPaint.color = inCircleColor
        canvas.drawCircle(cx, cy, outerRadius - outLineWidth, mPaint)

        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = outLineWidth.toFloat()
        mPaint.color = outLineColor
        canvas.drawCircle(cx, cy, outerRadius - outLineWidth / 2f, mPaint)

        super.onDraw(canvas)

        mPaint.color = progressLineColor
        mPaint.strokeWidth = progressLineWidth.toFloat()
        mPaint.strokeCap = Paint.Cap.ROUND
        val arcRadius = outerRadius - outLineWidth - progressLineWidth / 2f
        mArcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius)
        canvas.drawArc(mArcRect, -90f, 360f * progress / 100, false, mPaint)
    }

    companion object {
        /**
         * The ring runs out over the five seconds the splash ad stays up.
         */
        private const val TIME_MILLIS = 5000L
    }
}
