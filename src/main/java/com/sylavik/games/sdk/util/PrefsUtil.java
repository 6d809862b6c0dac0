/*
 * Typed wrapper over one private SharedPreferences file that every getter and setter opens by the
 * same name, so all callers share the stored values. Writes use apply(), which updates the
 * in-memory copy at once and saves to disk in the background, so a read right after a put already
 * sees the new value.
 */
package com.sylavik.games.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylavik.games.sdk.login2.PayConstants;

/**
 * Values kept in the SDK's SharedPreferences file PayConstants.CACHE_NAME. Absent keys read as
 * "", 0, 0L or false.
 */
public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to the host app alone.
        return context.getSharedPreferences(PayConstants.CACHE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
