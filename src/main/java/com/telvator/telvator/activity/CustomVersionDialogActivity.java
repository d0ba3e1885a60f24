package com.telvator.telvator.activity;

import com.telvator.telvator.chongxie.version.core.VersionDialogActivity;

/**
 * The app's version dialog. Its settings are static, set by the callers before a check starts
 * (as fields from Kotlin or through the static setters):
 * customVersionDialogIndex picks the dialog look (2: light dialogs, any other: the default),
 * isCustomDownloading adds a percent line under the download progress bar,
 * isForceUpdate keeps every dialog up until the update is installed.
 */
public class CustomVersionDialogActivity extends VersionDialogActivity {

    public static int customVersionDialogIndex = 2;
    public static boolean isCustomDownloading = false;
    public static boolean isForceUpdate = false;

    public static void setCustomVersionDialogIndex(int index) {
        customVersionDialogIndex = index;
    }

    public static void setCustomDownloading(boolean customDownloading) {
        isCustomDownloading = customDownloading;
    }

    public static void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    @Override
    protected boolean forceUpdate() {
        return isForceUpdate;
    }

    @Override
    protected int dialogTheme() {
        return customVersionDialogIndex == 2 ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert : 0;
    }

    @Override
    protected String downloadingMessage(int percent) {
        return isCustomDownloading ? "已下载 " + percent + "%" : null;
    }
}
