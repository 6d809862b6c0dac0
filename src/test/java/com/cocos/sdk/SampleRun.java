package com.cocos.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.StubBackend;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.login2.SdkBootstrap;
import com.sylavik.games.sdk.login2.SdkBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the backend stand-in and the sample app under Robolectric. The
 * sample activity prints each event; after init this opens the login entry as a game would.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleRun {
    @Test
    public void run() throws Exception {
        StubBackend.start();
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        idleUntil(() -> SdkBridge.sdkInitialized && SdkBootstrap.initialized);
        SdkBridge.login();
        idleUntil(() -> activity.findViewById(R.id.ujoy_login_root) != null
                || activity.findViewById(R.id.ujoy_start) != null);
        System.out.println(activity.findViewById(R.id.ujoy_start) != null
                ? "login entry: terms of service shown (first run)" : "login entry: login screen shown");
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
