// Part of the HiPermission stand-in (me.weyye.hipermission): a see-through activity that asks the system for the
// permissions HiPermission found missing and reports each answer to the waiting PermissionCallback, then closes.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {
    private static final String EXTRA_PERMISSIONS = "permissions";
    // The request being shown: a callback cannot travel in the Intent.
    private static List<PermissionItem> sItems;
    private static PermissionCallback sCallback;

    static void request(Context context, List<PermissionItem> items, ArrayList<String> missing, PermissionCallback callback) {
        sItems = items;
        sCallback = callback;
        Intent intent = new Intent(context, PermissionActivity.class).putExtra(EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The system is asked at once, whereas HiPermission first shows its own dialog listing
            // the permissions and asks only after the user continues from it.
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = sCallback;
        List<PermissionItem> items = sItems;
        sCallback = null;
        sItems = null;
        finish();
        if (callback == null) return;
        if (permissions.length == 0) { // the system dropped the request
            callback.onClose();
            return;
        }
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            int position = 0;
            while (position < items.size() && !items.get(position).permission.equals(permissions[i])) position++;
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permissions[i], position);
            } else {
                allGranted = false;
                callback.onDeny(permissions[i], position);
            }
        }
        if (allGranted) callback.onFinish();
    }
}
