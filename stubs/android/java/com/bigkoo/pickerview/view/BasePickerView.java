// Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview.view.BasePickerView): the sheet both pickers
// share, a bar with 取消 / title / 确定 over a row of wheels, shown at the bottom of the activity's content (or of the
// given decor view) over a dimmed screen; a tap outside the sheet or on 取消 closes it.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class BasePickerView {
    protected final Context context;
    private final ViewGroup mDecorView;
    private final FrameLayout mRoot;
    private final LinearLayout mWheelRow;
    private final int mTextColor;
    private final float mTextSize;

    protected BasePickerView(Context context, ViewGroup decorView, String title, int dividerColor, int textColor, int textSizeSp) {
        this.context = context;
        mDecorView = decorView != null ? decorView : (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        mTextColor = textColor;
        mTextSize = textSizeSp;
        mRoot = new FrameLayout(context);
        mRoot.setBackgroundColor(0x60000000);
        mRoot.setOnClickListener(v -> dismiss());
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        sheet.setClickable(true);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFFF5F5F5);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(button("取消", v -> dismiss()));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button("确定", v -> {
            dismiss();
            onConfirm(v);
        }));
        sheet.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, dp(44));
        mWheelRow = new LinearLayout(context);
        mWheelRow.setGravity(Gravity.CENTER_VERTICAL);
        // Below API 29 this stub applies neither the divider colour here nor the wheel text colour
        // and size in addWheel, so the plain platform NumberPicker look shows; Android-PickerView
        // draws all three with its own WheelView on every version.
        if (Build.VERSION.SDK_INT >= 29) mWheelRow.setForeground(dividers(dividerColor));
        sheet.addView(mWheelRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRoot.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The user pressed 确定 (the view passed on to the listener). */
    protected abstract void onConfirm(View confirm);

    /**
     * In this stub, show and dismiss add and remove the sheet at once; Android-PickerView instead
     * slides it in from the bottom and out again with an animation.
     */
    public void show() {
        if (mRoot.getParent() == null) mDecorView.addView(mRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void dismiss() {
        mDecorView.removeView(mRoot);
    }

    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setSelectionDividerHeight(0); // the row draws the dividers in the chosen colour
            wheel.setTextColor(mTextColor);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize, context.getResources().getDisplayMetrics()));
        }
        mWheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** A fixed label beside the last wheel added. */
    protected void addLabel(String label) {
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(mTextColor);
        text.setTextSize(mTextSize);
        mWheelRow.addView(text);
    }

    /** Gives the wheel these items and selects the one at index (kept within the items). */
    protected static void fill(NumberPicker wheel, String[] items, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.length - 1);
        wheel.setDisplayedValues(items);
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(Math.max(0, Math.min(index, items.length - 1)));
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(0xFF057DFF);
        button.setPadding(dp(16), 0, dp(16), 0);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    /** Lines above and below the middle item of the three a wheel shows. */
    private static ShapeDrawable dividers(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                paint.setStrokeWidth(2);
                canvas.drawLine(0, getHeight() / 3, getWidth(), getHeight() / 3, paint);
                canvas.drawLine(0, getHeight() * 2 / 3, getWidth(), getHeight() * 2 / 3, paint);
            }
        });
        drawable.getPaint().setColor(color);
        return drawable;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
