package com.sylavik.games.sdk.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /** The SDK's log directory in the app's files dir, created when absent. */
    public static File getLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "ujoy_log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
