// Stand-in for XBanner's page transformers (com.stx.xhb.androidx.transformers.Transformer): Default slides the pages
// as they are, with no fade, scale or shift.
package com.stx.xhb.androidx.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public enum Transformer implements ViewPager.PageTransformer {
    Default;

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setTranslationX(0f);
    }
}
