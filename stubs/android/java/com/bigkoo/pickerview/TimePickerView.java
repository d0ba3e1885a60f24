// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.TimePickerView): a sheet with one wheel per
// date/time field chosen by setType, kept within the range (days follow the month), starting at the given date and
// calling onTimeSelect with the chosen date on 确定.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Builder mBuilder;
    private final NumberPicker[] mWheels = new NumberPicker[6];
    private final int[] mValues = new int[6], mLows = new int[6];

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] label = {"年", "月", "日", "时", "分", "秒"};
        private boolean centerLabel = true;
        private int dividerColor = 0xFFD5D5D5, contentSize = 18;
        private Calendar date = Calendar.getInstance(), startDate = calendar(1900, 0, 1, 0, 0, 0), endDate = calendar(2100, 11, 31, 23, 59, 59);
        private ViewGroup decorView;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second get a wheel. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            label = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** true: each label once beside its wheel; false: the label after every item. */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /** Where the sheet is shown; null: the activity's content. */
        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private TimePickerView(Builder builder) {
        super(builder.context, builder.decorView, "", builder.dividerColor, 0xFF2A2A2A, builder.contentSize);
        mBuilder = builder;
        for (int i = 0; i < 6; i++) {
            // A null date from setDate throws here, unlike Android-PickerView, which starts the
            // wheels at the current time instead.
            mValues[i] = builder.date.get(FIELDS[i]);
            if (!builder.type[i]) continue;
            mWheels[i] = addWheel();
            mWheels[i].setOnValueChangedListener((wheel, oldIndex, newIndex) -> update(true));
            if (builder.centerLabel && !builder.label[i].isEmpty()) addLabel(builder.label[i]);
        }
        update(false);
    }

    @Override
    protected void onConfirm(View confirm) {
        update(true);
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(mValues[0], mValues[1], mValues[2], mValues[3], mValues[4], mValues[5]);
        mBuilder.listener.onTimeSelect(chosen.getTime(), confirm);
    }

    /** Takes the wheels' choices (when asked), keeps every field within the range and refills the wheels to match. */
    private void update(boolean readWheels) {
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            if (readWheels && mWheels[i] != null) mValues[i] = mLows[i] + mWheels[i].getValue();
            int low = i == 2 ? 1 : 0;
            int high = i == 0 ? Integer.MAX_VALUE : i == 1 ? 11 : i == 2 ? daysIn(mValues[0], mValues[1]) : i == 3 ? 23 : 59;
            // A null start or end from setRangDate throws here, whereas Android-PickerView accepts
            // null for either bound.
            int start = mBuilder.startDate.get(FIELDS[i]), end = mBuilder.endDate.get(FIELDS[i]);
            if (atStart) low = Math.max(low, start);
            if (atEnd) high = Math.min(high, end);
            mValues[i] = Math.min(Math.max(mValues[i], low), high);
            atStart &= mValues[i] == start;
            atEnd &= mValues[i] == end;
            mLows[i] = low;
            if (mWheels[i] == null) continue;
            String[] items = new String[high - low + 1];
            for (int k = 0; k < items.length; k++) {
                items[k] = (i == 1 ? low + k + 1 : low + k) + (mBuilder.centerLabel ? "" : mBuilder.label[i]);
            }
            fill(mWheels[i], items, mValues[i] - low);
        }
    }

    private static int daysIn(int year, int month) {
        return calendar(year, month, 1, 0, 0, 0).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static Calendar calendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }
}
