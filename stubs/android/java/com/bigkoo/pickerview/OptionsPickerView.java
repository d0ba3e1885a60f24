// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.OptionsPickerView): a sheet with three
// linked wheels (the second shows the items under the first's choice, the third those under the second's), calling
// onOptionsSelect with the three chosen positions on 确定.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView extends BasePickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener mListener;
    private final NumberPicker mWheel1, mWheel2, mWheel3;
    private List<?> mItems1;
    private List<? extends List<?>> mItems2;
    private List<? extends List<? extends List<?>>> mItems3;

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText = "";
        private int dividerColor = 0xFFD5D5D5, textColorCenter = 0xFF2A2A2A, contentTextSize = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private OptionsPickerView(Builder builder) {
        super(builder.context, null, builder.titleText, builder.dividerColor, builder.textColorCenter, builder.contentTextSize);
        mListener = builder.listener;
        mWheel1 = addWheel();
        mWheel2 = addWheel();
        mWheel3 = addWheel();
        mWheel1.setOnValueChangedListener((wheel, oldIndex, newIndex) -> link());
        mWheel2.setOnValueChangedListener((wheel, oldIndex, newIndex) -> link());
    }

    /** The first wheel's items, for each of them the second's, for each of those the third's (null: no such wheel). */
    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items, List<? extends List<? extends List<?>>> options3Items) {
        mItems1 = options1Items;
        mItems2 = options2Items;
        mItems3 = options3Items;
        fill(mWheel1, texts(mItems1), 0);
        link();
    }

    @Override
    protected void onConfirm(View confirm) {
        link();
        mListener.onOptionsSelect(mWheel1.getValue(), mWheel2.getValue(), mWheel3.getValue(), confirm);
    }

    /** Refills the second and third wheels with the items under the current choices, keeping positions where they fit. */
    private void link() {
        int o1 = mWheel1.getValue();
        mWheel2.setVisibility(mItems2 == null ? View.GONE : View.VISIBLE);
        mWheel3.setVisibility(mItems3 == null ? View.GONE : View.VISIBLE);
        fill(mWheel2, texts(mItems2 == null || o1 >= mItems2.size() ? null : mItems2.get(o1)), mWheel2.getValue());
        int o2 = mWheel2.getValue();
        List<?> third = mItems3 == null || o1 >= mItems3.size() || o2 >= mItems3.get(o1).size() ? null : mItems3.get(o1).get(o2);
        fill(mWheel3, texts(third), mWheel3.getValue());
    }

    private static String[] texts(List<?> items) {
        if (items == null || items.isEmpty()) return new String[]{""};
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }
}
