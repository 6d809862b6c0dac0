/*
 * Sends debug and error messages to Logcat; String.valueOf turns a null message into the text
 * "null" instead of throwing.
 */
package com.sylavik.games.sdk.util;

import android.util.Log;

/**
 * Log output under the tag "UjoySDK".
 */
public class SdkLogger {
    public static final String TAG = "UjoySDK";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
