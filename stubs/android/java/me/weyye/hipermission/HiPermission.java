// Stand-in for HiPermission (me.weyye.hipermission.HiPermission): lists the permissions not granted yet in a dialog
// (title, message, an icon and name for each); 开启 asks the system for them through PermissionActivity, 关闭 or
// cancelling reports onClose. With all of them granted already it reports onFinish at once.
package me.weyye.hipermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private final Context mContext;
    private String mTitle, mMsg;
    /**
     * If permissions is never called, mItems stays empty in this stub and checkMutiPermission
     * reports onFinish at once; HiPermission instead asks for camera, location and storage when it
     * is given no list.
     */
    private List<PermissionItem> mItems = new ArrayList<>();
    private int mStyle, mAnimStyle;

    private HiPermission(Context context) {
        mContext = context;
    }

    /** context: the Activity that asks. */
    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        mTitle = title;
        return this;
    }

    public HiPermission msg(String msg) {
        mMsg = msg;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        mItems = items;
        return this;
    }

    /** A style whose android:colorAccent tints the icons and the 开启 button. */
    public HiPermission style(int style) {
        mStyle = style;
        return this;
    }

    /** A window animation style (android:windowEnterAnimation / windowExitAnimation) for the dialog. */
    public HiPermission animStyle(int animStyle) {
        mAnimStyle = animStyle;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding / 2, padding, 0);
        TextView message = new TextView(mContext);
        message.setText(mMsg);
        list.addView(message);
        int accent = 0;
        if (mStyle != 0) {
            TypedArray style = mContext.obtainStyledAttributes(mStyle, new int[]{android.R.attr.colorAccent});
            accent = style.getColor(0, 0);
            style.recycle();
        }
        for (PermissionItem item : mItems) {
            if (ContextCompat.checkSelfPermission(mContext, item.permission) == PackageManager.PERMISSION_GRANTED) continue;
            missing.add(item.permission);
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, padding / 2, 0, 0);
            ImageView icon = new ImageView(mContext);
            icon.setImageResource(item.permissionIconRes);
            if (accent != 0) icon.setColorFilter(accent);
            row.addView(icon, padding * 2, padding * 2);
            TextView name = new TextView(mContext);
            name.setText(item.permissionName);
            name.setPadding(padding / 2, 0, 0, 0);
            row.addView(name);
            list.addView(row);
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setView(list)
                .setPositiveButton("开启", (d, which) -> PermissionActivity.request(mContext, mItems, missing, callback))
                .setNegativeButton("关闭", (d, which) -> callback.onClose())
                .setOnCancelListener(d -> callback.onClose())
                .create();
        if (mAnimStyle != 0) dialog.getWindow().setWindowAnimations(mAnimStyle);
        dialog.show();
        if (accent != 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accent);
    }
}
