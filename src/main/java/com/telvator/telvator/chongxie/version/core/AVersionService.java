/*
 * Runs a version check as a started service. onStartCommand reads the VersionParams that
 * AllenChecker puts in the Intent and fetches the request URL on a new thread. It then posts
 * either the body to onResponses or a plain stop to the main handler. Each start stops itself with
 * its own startId, so a newer start keeps the service running until its own request ends.
 * VersionDialogActivity reuses open for its download, and showVersionDialog forwards the same
 * params to the dialog activity.
 */
package com.telvator.telvator.chongxie.version.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the params' request URL off the main thread and hands the body to onResponses on the main
 * thread; the subclass decides what to show through showVersionDialog. The service stops itself
 * once the answer is handled or the request failed.
 */
public abstract class AVersionService extends Service {

    public static final String VERSION_PARAMS_KEY = "VERSION_PARAMS_KEY";
    private static final String TAG = "AVersionService";

    protected VersionParams versionParams;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // With a null intent, the params of an earlier start are kept.
        if (intent != null) {
            versionParams = (VersionParams) intent.getSerializableExtra(VERSION_PARAMS_KEY);
        }
        // With no params or no URL there is nothing to fetch, so this start stops at once.
        if (versionParams == null || versionParams.getRequestUrl() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A final local copy lets the thread read this start's URL even if a later start replaces
        // versionParams.
        final String requestUrl = versionParams.getRequestUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request(requestUrl);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The finally block stops this start even when onResponses throws.
                            try {
                                onResponses(AVersionService.this, body);
                            } finally {
                                stopSelf(startId);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Only IOException is caught. A failed check is logged and shows nothing to
                    // the user.
                    Log.e(TAG, "version request failed: " + requestUrl, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf(startId);
                        }
                    });
                }
            }
        }).start();
        // Not sticky: a killed service is not restarted to repeat the check.
        return START_NOT_STICKY;
    }

    /** A GET of the url whose answer is 200 (else IOException); the caller disconnects it. */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // getResponseCode sends the GET. The 15 s timeouts apply to the connect and to each read.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            // On an error the caller receives no connection to close, so it is closed here.
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        return connection;
    }

    private static String request(String requestUrl) throws IOException {
        HttpURLConnection connection = open(requestUrl);
        try {
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Reads 4096 bytes at a time until the end of the stream, holding the whole body
                // in memory.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8, whatever charset the server names.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The body of the version file, on the main thread.
     */
    public abstract void onResponses(AVersionService service, String response);

    /**
     * Opens the params' download activity with the title and message; a null downloadUrl means
     * there is nothing to download.
     */
    public void showVersionDialog(String downloadUrl, String title, String updateMsg) {
        Class<? extends VersionDialogActivity> activityClass = VersionDialogActivity.class;
        // The params can name a subclass, such as CustomVersionDialogActivity, to replace the
        // default dialog.
        if (versionParams != null && versionParams.getCustomDownloadActivityClass() != null) {
            activityClass = versionParams.getCustomDownloadActivityClass();
        }
        Intent intent = new Intent(this, activityClass);
        intent.putExtra(VersionDialogActivity.EXTRA_DOWNLOAD_URL, downloadUrl);
        intent.putExtra(VersionDialogActivity.EXTRA_TITLE, title);
        intent.putExtra(VersionDialogActivity.EXTRA_TEXT, updateMsg);
        // The params travel on, so the activity can read isSilentDownload and isForceRedownload.
        intent.putExtra(VERSION_PARAMS_KEY, versionParams);
        // NEW_TASK is required because a Service context has no task to start the activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
