/*
 * Places children in wrapping rows. onMeasure and onLayout walk the visible children with the same
 * wrap test, so the measured size matches where the children end up. Both passes cast each child's
 * params to FlowLayout.LayoutParams, and the generateLayoutParams overrides make sure every child
 * has them. The measured size is the widest row by the summed row heights and row gaps, plus
 * padding, resolved against the parent's spec.
 */
package com.telvator.telvator.chongxie

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit. A child's FlowLayout.LayoutParams give the gap before it in its row and the gap above the
 * row it starts; children with other params get no gaps.
 */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // An UNSPECIFIED width sets no limit, so every child stays on one row.
        val maxLineWidth =
            if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else widthSize - paddingLeft - paddingRight

        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var usedHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // measureChild takes the padding off the parent's spec, so a match_parent child fills
            // the content width.
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The cast holds because checkLayoutParams rejects other params, and the ViewGroup
            // then converts them through generateLayoutParams(p) when the child is added.
            val lp = child.layoutParams as LayoutParams
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // A row breaks only once it already holds a child, so a child wider than the limit
            // gets a row to itself rather than leaving an empty row. Example: a limit of 300, a
            // row at 250, a gap of 10 and a child of 60 give 250 + 10 + 60 = 320 > 300, so the
            // child starts a new row.
            if (lineWidth > 0 && lineWidth + lp.horizontalSpacing + childWidth > maxLineWidth) {
                usedWidth = maxOf(usedWidth, lineWidth)
                // The gap above a new row comes from that row's first child.
                usedHeight += lineHeight + lp.verticalSpacing
                lineWidth = childWidth
                lineHeight = childHeight
            } else {
                // The first child of a row gets no gap before it.
                lineWidth += (if (lineWidth > 0) lp.horizontalSpacing else 0) + childWidth
                lineHeight = maxOf(lineHeight, childHeight)
            }
        }
        // The loop never closes the last row, so it is added here.
        usedWidth = maxOf(usedWidth, lineWidth)
        usedHeight += lineHeight

        // resolveSize caps the wanted size at an AT_MOST limit and takes an EXACTLY size as given.
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(usedHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Rows are broken against the width actually assigned, which can differ from the width
        // used in onMeasure.
        val maxLineWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as LayoutParams
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // This is the same wrap test as in onMeasure, so the rows match when the widths match.
            if (x > 0 && x + lp.horizontalSpacing + childWidth > maxLineWidth) {
                y += lineHeight + lp.verticalSpacing
                x = 0
                lineHeight = 0
            } else if (x > 0) {
                x += lp.horizontalSpacing
            }
            val left = paddingLeft + x
            val top = paddingTop + y
            child.layout(left, top, left + childWidth, top + childHeight)
            // x ends at the child's right edge. The next gap is added only if the next child stays
            // in this row.
            x += childWidth
            lineHeight = maxOf(lineHeight, childHeight)
        }
    }

    /**
     * Returning false here makes the ViewGroup convert a child's params through
     * generateLayoutParams(p).
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is LayoutParams
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        // A child added without params gets gaps of 0 and the wrap-content size.
        return LayoutParams(0, 0)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams {
        // From XML only width and height are read. The gaps stay at 0.
        return LayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams {
        // Copies the width and height of the source. The gaps start at 0, even when the source is
        // a FlowLayout.LayoutParams.
        return LayoutParams(p)
    }

    /**
     * horizontalSpacing is the gap before the child in its row, verticalSpacing the gap above the
     * row it starts. Built from the two gaps, the child takes its wrap-content size.
     */
    class LayoutParams : ViewGroup.LayoutParams {
        var horizontalSpacing = 0
        var verticalSpacing = 0

        constructor(horizontalSpacing: Int, verticalSpacing: Int) : super(WRAP_CONTENT, WRAP_CONTENT) {
            this.horizontalSpacing = horizontalSpacing
            this.verticalSpacing = verticalSpacing
        }

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

        /**
         * A null source falls back to wrap content in both directions.
         */
        constructor(source: ViewGroup.LayoutParams?) : super(source ?: ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
    }
}
