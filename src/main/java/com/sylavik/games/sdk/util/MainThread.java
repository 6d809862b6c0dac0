/*
 * Queues runnables onto the main Looper through one shared Handler, so code on background threads
 * can hand work to the main thread.
 */
package com.sylavik.games.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main Looper.
 */
public class MainThread {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
