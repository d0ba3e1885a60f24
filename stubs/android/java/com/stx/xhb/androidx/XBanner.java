// Stand-in for XBanner (com.stx.xhb.androidx.XBanner): a pager that inflates a layout for each model and has the
// XBannerAdapter fill it, turns the page every 5 s when auto-play is on (paused while touched) and reports a tap on a
// page to its OnItemClickListener.
package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.androidx.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {
    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private static final long AUTO_PLAY_INTERVAL = 5000;
    /**
     * The pager is the only child in this stub, so no page indicator is drawn; XBanner shows
     * indicator points over its pages by default.
     */
    private final ViewPager mPager;
    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mModels.size());
            scheduleAutoPlay();
        }
    };
    private List<?> mModels = new ArrayList<>();
    private int mLayoutResId;
    private boolean mAutoPlayAble;
    private OnItemClickListener mClickListener;
    private XBannerAdapter mAdapter;

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    /** The adapter that fills each inflated page with its model. */
    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
    }

    public void setPageTransformer(Transformer transformer) {
        mPager.setPageTransformer(false, transformer);
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        mAutoPlayAble = autoPlayAble;
        scheduleAutoPlay();
    }

    /** true: the current page is narrowed so that the neighbouring pages show at its sides. */
    public void setIsClipChildrenMode(boolean clipChildrenMode) {
        float density = getResources().getDisplayMetrics().density;
        LayoutParams params = (LayoutParams) mPager.getLayoutParams();
        params.leftMargin = params.rightMargin = clipChildrenMode ? (int) (30 * density) : 0;
        mPager.setLayoutParams(params);
        mPager.setPageMargin(clipChildrenMode ? (int) (10 * density) : 0);
        mPager.setOffscreenPageLimit(clipChildrenMode ? 2 : 1);
        setClipChildren(!clipChildrenMode);
    }

    public void setBannerData(int layoutResId, List<?> models) {
        mLayoutResId = layoutResId;
        mModels = new ArrayList<>(models);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mModels.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(getContext()).inflate(mLayoutResId, container, false);
                Object model = mModels.get(position);
                if (mAdapter != null) mAdapter.loadBanner(XBanner.this, model, page, position);
                page.setOnClickListener(v -> {
                    if (mClickListener != null) mClickListener.onItemClick(XBanner.this, model, v, position);
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        scheduleAutoPlay();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) removeCallbacks(mAutoPlay);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) scheduleAutoPlay();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoPlay);
        super.onDetachedFromWindow();
    }

    private void scheduleAutoPlay() {
        removeCallbacks(mAutoPlay);
        if (mAutoPlayAble && mModels.size() > 1 && isAttachedToWindow()) postDelayed(mAutoPlay, AUTO_PLAY_INTERVAL);
    }
}
