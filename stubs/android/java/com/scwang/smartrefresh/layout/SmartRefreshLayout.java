// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): holds a refresh header and
// its content; pulling the content down while it is at its top, past the header's height, calls the OnRefreshListener.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f, MAX_DRAG = 2.5f;
    private final int mTouchSlop, mHeaderHeight;
    private MaterialHeader mHeader;
    private OnRefreshListener mListener;
    /**
     * In this stub mTranslateContent starts false, so the content stays in place while pulling
     * until setEnableHeaderTranslationContent(true) is called; in SmartRefreshLayout, moving the
     * content with the header is on by default.
     */
    private boolean mTranslateContent, mDragging, mRefreshing;
    private float mDownY, mOffset;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (100 * getResources().getDisplayMetrics().density);
    }

    /** Takes a MaterialHeader written as the first child in the layout as the header, else makes one. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View first = getChildAt(0);
        if (first instanceof MaterialHeader) removeView(first);
        mHeader = first instanceof MaterialHeader ? (MaterialHeader) first : new MaterialHeader(getContext());
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.TOP)); // last: drawn on top
        moveTo(0);
    }

    public void setEnableHeaderTranslationContent(boolean enable) {
        mTranslateContent = enable;
        moveTo(mOffset);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public View getRefreshHeader() {
        return mHeader;
    }

    public void setPrimaryColorsId(int... colorIds) {
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) colors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        mHeader.setPrimaryColors(colors);
    }

    @Override
    public void finishRefresh() {
        mRefreshing = false;
        animateTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        return true;
    }

    /** Follows a downward pull that starts while the content cannot scroll up; returns whether one is under way. */
    private boolean track(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
            mDragging = false;
            return false;
        }
        float dy = e.getY() - mDownY;
        if (!mDragging && !mRefreshing && dy > mTouchSlop && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
                && !canScrollUp(this)) {
            mDragging = true;
            if (mAnimator != null) mAnimator.cancel();
        }
        if (mDragging) moveTo(Math.min(Math.max(dy * DRAG_RATE, 0), mHeaderHeight * MAX_DRAG));
        if (mDragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mDragging = false;
            if (action == MotionEvent.ACTION_UP && mOffset >= mHeaderHeight) {
                mRefreshing = true;
                animateTo(mHeaderHeight);
                if (mListener != null) mListener.onRefresh(this);
            } else {
                animateTo(0);
            }
            return true;
        }
        return mDragging;
    }

    private boolean canScrollUp(View view) {
        if (view.getVisibility() != VISIBLE || view == mHeader) return false;
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (canScrollUp(group.getChildAt(i))) return true;
        }
        return false;
    }

    private void animateTo(float target) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(250);
        mAnimator.addUpdateListener(a -> moveTo((Float) a.getAnimatedValue()));
        mAnimator.start();
    }

    /** Shows offset pixels of the header below the top edge, and moves the content with it when enabled. */
    private void moveTo(float offset) {
        mOffset = offset;
        if (mHeader == null) return;
        mHeader.setTranslationY(offset - mHeaderHeight);
        mHeader.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader) child.setTranslationY(mTranslateContent ? offset : 0);
        }
    }
}
