/*
 * Drives one update. onCreate reads the extras that AVersionService.showVersionDialog puts in,
 * then either shows the version dialog or, for a silent download with a URL, goes straight to
 * startDownload. The download runs on a new thread through AVersionService.open. Progress,
 * completion and failure come back through runOnUiThread to onProgress, onDownloadDone and
 * onDownloadFailed. onDownloadDone shows the install dialog, whose button hands the file to the
 * package installer through a FileProvider URI. Subclasses shape the flow through forceUpdate,
 * dialogTheme and downloadingMessage. With forceUpdate true, no dialog has a cancel button, back
 * is ignored, and the install dialog stays up after install is tapped.
 */
package com.telvator.telvator.chongxie.version.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Shows the title and message of a version check in a dialog. With a download URL its confirm
 * button downloads the file (with progress) into the app's own storage and then offers to install
 * it; without one the button only closes.
 */
public class VersionDialogActivity extends Activity {

    /**
     * These are the extra keys that AVersionService.showVersionDialog fills.
     */
    public static final String EXTRA_DOWNLOAD_URL = "downloadUrl";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";
    /**
     * getUriForFile in install needs a FileProvider registered under this authority whose paths
     * cover downloadDir; otherwise it throws.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.telvator.telvator.fileprovider";
    private static final String TAG = "VersionDialogActivity";

    protected String downloadUrl;
    protected String title;
    protected String updateMsg;
    protected VersionParams versionParams;

    /**
     * The dialogs are kept so onDestroy can dismiss any that are still showing. The bar is kept so
     * onProgress can move it.
     */
    private AlertDialog versionDialog;
    private AlertDialog downloadingDialog;
    private AlertDialog installDialog;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        title = intent.getStringExtra(EXTRA_TITLE);
        updateMsg = intent.getStringExtra(EXTRA_TEXT);
        versionParams = (VersionParams) intent.getSerializableExtra(AVersionService.VERSION_PARAMS_KEY);
        // A silent download skips the first dialog and shows only the progress and install
        // dialogs. Without a URL the version dialog is shown even when silent.
        if (hasDownloadUrl() && versionParams != null && versionParams.isSilentDownload()) {
            startDownload();
        } else {
            showVersionDialog();
        }
    }

    protected boolean hasDownloadUrl() {
        // An empty string counts as no URL.
        return downloadUrl != null && downloadUrl.length() > 0;
    }

    /** When true no dialog can be dismissed without updating. */
    protected boolean forceUpdate() {
        return false;
    }

    /** The theme of the dialogs; 0 takes the default alert dialog theme. */
    protected int dialogTheme() {
        return 0;
    }

    /** The line shown under the progress bar while downloading, or null for none. */
    protected String downloadingMessage(int percent) {
        return null;
    }

    protected void showVersionDialog() {
        // Theme 0 gives the default alert theme. A non-cancelable dialog ignores back, and
        // canceling a cancelable one finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme())
                .setTitle(title)
                .setMessage(updateMsg)
                .setCancelable(!forceUpdate())
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
        if (hasDownloadUrl()) {
            // The button dismisses the version dialog and starts the download.
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload();
                }
            });
            // A forced update gets no "later" button.
            if (!forceUpdate()) {
                builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        } else {
            // Without a URL, only a close button is offered.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        versionDialog = builder.create();
        // A touch outside never closes the dialog, even when it is cancelable.
        versionDialog.setCanceledOnTouchOutside(false);
        versionDialog.show();
    }

    protected File downloadDir() {
        // Prefers the app's own external Downloads folder. Falls back to internal storage when
        // getExternalFilesDir returns null because external storage is unavailable.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        // The result of mkdirs is not checked; it is also false when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    protected File targetFile() {
        // The file is named after the last path segment of the URL, so a path ending in /app-2.apk
        // gives app-2.apk. The same URL always maps to the same file.
        String name = Uri.parse(downloadUrl).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "update.apk";
        }
        return new File(downloadDir(), name);
    }

    protected void startDownload() {
        final File target = targetFile();
        // An existing file is taken as complete, because download only renames a finished .tmp
        // file. isForceRedownload fetches it again anyway, and with no params the file is reused.
        if (target.exists() && (versionParams == null || !versionParams.isForceRedownload())) {
            onDownloadDone(target);
            return;
        }
        // The dialog is shown before the thread starts, so the progress posted from the thread
        // finds a bar to move.
        showDownloadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(target);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadDone(target);
                        }
                    });
                } catch (IOException e) {
                    // Only IOException is caught here.
                    Log.e(TAG, "download failed: " + downloadUrl, e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadFailed();
                        }
                    });
                }
            }
        }).start();
    }

    /** Writes to a .tmp file first, so a stored file is always a complete one. */
    private void download(File target) throws IOException {
        // The .tmp file sits beside the target in the same folder.
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = AVersionService.open(downloadUrl);
        try {
            // getContentLength is -1 when the size is unknown. Then no progress is posted, and the
            // bar stays at 0 until the download is done.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // The arithmetic is done in long, so large files do not overflow. Example:
                        // 1,000,000 of 2,000,000 bytes gives 50. A post is made only when the
                        // whole percent changes, so there are at most 101 posts.
                        final int percent = (int) (done * 100 / total);
                        if (percent != last) {
                            last = percent;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onProgress(percent);
                                }
                            });
                        }
                    }
                }
            } finally {
                // The output is closed before the rename, so every byte is in the .tmp file. A
                // .tmp file left by a failed attempt is truncated by the next one.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        // The old target is deleted first so the rename does not land on an existing file.
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!tmp.renameTo(target)) {
            throw new IOException("cannot store " + target);
        }
    }

    private void showDownloadingDialog() {
        // The horizontal bar runs from 0 to 100, matching the percents from download.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // 20 dp converted to pixels.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme())
                .setTitle("正在下载")
                .setView(progressBar)
                .setCancelable(false);
        // A message is set at creation only when downloadingMessage returns one for 0. onProgress
        // then updates that line.
        String message = downloadingMessage(0);
        if (message != null) {
            builder.setMessage(message);
        }
        downloadingDialog = builder.create();
        downloadingDialog.setCanceledOnTouchOutside(false);
        downloadingDialog.show();
    }

    /**
     * Runs on the UI thread, posted from the download thread.
     */
    protected void onProgress(int percent) {
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
        String message = downloadingMessage(percent);
        if (downloadingDialog != null && message != null) {
            downloadingDialog.setMessage(message);
        }
    }

    protected void onDownloadFailed() {
        // The activity may finish while the thread runs, and no dialog should open on a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        if (downloadingDialog != null) {
            downloadingDialog.dismiss();
        }
        Toast.makeText(this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
        // Back to the version dialog, so the user can try again.
        showVersionDialog();
    }

    protected void onDownloadDone(final File file) {
        if (isFinishing()) {
            return;
        }
        if (downloadingDialog != null) {
            downloadingDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme())
                .setTitle("下载完成")
                .setMessage("新版本已下载，是否现在安装？")
                .setCancelable(!forceUpdate())
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .setPositiveButton("安装", null);
        if (!forceUpdate()) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        installDialog = builder.create();
        installDialog.setCanceledOnTouchOutside(false);
        installDialog.show();
        // Set after show() so the button does not close the dialog: a forced update keeps it up.
        installDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                install(file);
                // For a forced update the dialog stays open, so the user can start the install
                // again after leaving the installer.
                if (!forceUpdate()) {
                    installDialog.dismiss();
                    finish();
                }
            }
        });
    }

    protected void install(File file) {
        // A content URI is used because passing a file URI to another app throws
        // FileUriExposedException from Android 7.0 on.
        Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the file. NEW_TASK starts it in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "无法打开安装程序", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // When the update is forced, back does nothing.
        if (!forceUpdate()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction avoids a leaked window for any dialog still showing.
        dismiss(versionDialog);
        dismiss(downloadingDialog);
        dismiss(installDialog);
        super.onDestroy();
    }

    private static void dismiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
