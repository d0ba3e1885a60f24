// Stand-in for BGABanner (cn.bingoogolapple.bgabanner.BGABanner): a swipeable pager of the given views; as a guide it
// shows the enter view on the last page and the skip view on the others, and either one calls the GuideDelegate.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends FrameLayout {
    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }

    private final ViewPager mPager;
    private List<View> mViews = new ArrayList<>();
    private View mEnterView, mSkipView;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Visibility switches only when a page is selected; BGABanner itself also fades
                // the enter and skip views while the last pages are being scrolled.
                updateEnterSkip();
            }
        });
    }

    public void setData(List<View> views) {
        mViews = new ArrayList<>(views);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = mViews.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updateEnterSkip();
    }

    /** The views with these ids (found in the banner's window) become the enter and skip buttons. */
    public void setEnterSkipViewIdAndDelegate(int enterResId, int skipResId, GuideDelegate delegate) {
        mEnterView = getRootView().findViewById(enterResId);
        mSkipView = getRootView().findViewById(skipResId);
        for (View view : new View[]{mEnterView, mSkipView}) {
            if (view != null) view.setOnClickListener(v -> delegate.onClickEnterOrSkip());
        }
        updateEnterSkip();
    }

    private void updateEnterSkip() {
        boolean last = mPager.getCurrentItem() >= mViews.size() - 1;
        if (mEnterView != null) mEnterView.setVisibility(last ? VISIBLE : GONE);
        if (mSkipView != null) mSkipView.setVisibility(last ? GONE : VISIBLE);
    }
}
