/*
 * Runs submitted tasks one at a time, in submission order, on one shared single-thread executor;
 * null tasks are dropped.
 */
package com.sylavik.games.sdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        if (runnable != null) {
            EXECUTOR.execute(runnable);
        }
    }

}
