/*
 * Reads the host app's version name and display label from PackageManager on each call, keeping no
 * state.
 */
package com.sylavik.games.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The host app's name and version.
 */
public class AppInfo {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the host's own package yields an empty version rather than an
            // exception.
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
