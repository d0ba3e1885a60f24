// Stand-in for MultipleStatusView (com.classic.common.MultipleStatusView): a layout holding a screen's content that
// switches between that content and a loading, empty, error or no-network view, each a centred word.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class MultipleStatusView extends RelativeLayout {
    private final Map<String, TextView> mStatusViews = new HashMap<>();

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        show("加载中…");
    }

    public void showEmpty() {
        show("暂无数据");
    }

    public void showError() {
        show("加载失败");
    }

    public void showNoNetwork() {
        show("无网络");
    }

    /** Shows the status view with this word (made on first use) and hides the rest; null shows the content. */
    private void show(String word) {
        TextView status = word == null ? null : mStatusViews.get(word);
        if (word != null && status == null) {
            status = new TextView(getContext());
            status.setText(word);
            status.setTextSize(16);
            status.setTextColor(0xFF666666);
            status.setGravity(Gravity.CENTER);
            mStatusViews.put(word, status);
            addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean content = !mStatusViews.containsValue(child);
            child.setVisibility(child == status || (status == null && content) ? VISIBLE : GONE);
        }
    }
}
