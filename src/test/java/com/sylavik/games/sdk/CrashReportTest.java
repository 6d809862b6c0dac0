package com.sylavik.games.sdk;

import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.sylavik.games.sdk.util.FileUtils;
import com.sylavik.games.sdk.util.StorageUtils;

import org.junit.Test;

import java.io.File;

/**
 * Job 27: an uncaught exception is written to the crash log and uploaded at the next init. (Here
 * AppsFlyer's own background threads fail too and land in the same log, so the test follows its
 * own exception.)
 */
public class CrashReportTest extends SdkTestCase {
    @Test
    public void crashIsUploadedAtNextInit() throws Exception {
        initGame();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        File log = new File(StorageUtils.getLogDir(activity), "ujoy_crash.log");
        waitFor(() -> FileUtils.readFile(log).contains("IllegalStateException: boom"));

        restartProcess();
        initGame();
        waitFor(() -> !FileUtils.readFile(log).contains("boom"));
        String message = backend.last("/v1/logstash").params.get("message");
        assertTrue(message, message.contains("java.lang.IllegalStateException: boom"));
        assertTrue(message, message.contains("model:" + Build.MODEL + ",brand:" + Build.BRAND));
    }
}
