// Stand-in for SmartRefreshLayout 1.x's MaterialHeader (com.scwang.smartrefresh.header.MaterialHeader): the refresh
// header, a spinner on the primary colour, its lower edge drawn as a bezier wave when that is switched on.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialHeader extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final ProgressBar mProgress;
    private boolean mShowBezierWave;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPaint.setColor(0xFFEEEEEE);
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        addView(mProgress, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setShowBezierWave(boolean show) {
        mShowBezierWave = show;
        invalidate();
    }

    /** Called by SmartRefreshLayout.setPrimaryColorsId: colors[0] fills the header, colors[1] tints the spinner. */
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) mPaint.setColor(colors[0]);
        if (colors.length > 1) mProgress.setIndeterminateTintList(ColorStateList.valueOf(colors[1]));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), edge = h * 0.75f;
        mPath.reset();
        if (mShowBezierWave) {
            mPath.moveTo(0, 0);
            mPath.lineTo(w, 0);
            mPath.lineTo(w, edge);
            mPath.quadTo(w / 2, 2 * h - edge, 0, edge); // the curve reaches the bottom edge in the middle
            mPath.close();
        } else {
            mPath.addRect(0, 0, w, h, Path.Direction.CW);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
