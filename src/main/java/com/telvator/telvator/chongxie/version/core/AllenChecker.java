package com.telvator.telvator.chongxie.version.core;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a version check: the params' service, with the params in its Intent.
 */
public class AllenChecker {

    public static void startVersionCheck(Context context, VersionParams params) {
        Intent intent = new Intent(context, params.getService());
        intent.putExtra(AVersionService.VERSION_PARAMS_KEY, params);
        context.startService(intent);
    }
}
