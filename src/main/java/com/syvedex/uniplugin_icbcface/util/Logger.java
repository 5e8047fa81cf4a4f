/*
 * Writes debug and error lines to the Android log under one shared tag for filtering.
 */
package com.syvedex.uniplugin_icbcface.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "ICBC_FACE";

    public static void LOGD(String message) {
        Log.d(TAG, message);
    }

    public static void LOGE(String message) {
        Log.e(TAG, message);
    }
}
