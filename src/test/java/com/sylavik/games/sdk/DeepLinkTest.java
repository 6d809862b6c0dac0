package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Job 25: the app opened by a link; AppsFlyer's deep link reaches the game's callback. AppsFlyer
 * watches the first application of its process and Robolectric makes one per test, so this runs
 * in a sandbox of its own, a fresh process (the instrumentedPackages setting sets it apart). It
 * needs no backend, so it does not start SdkTestCase's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.appsflyer.deeplink")
public class DeepLinkTest {
    @Test
    public void deepLinkOpeningTheAppReachesTheGame() throws Exception {
        CompletableFuture<String> link = new CompletableFuture<>();
        UJoySDK.subscribeForDeepLink((value, extras) -> link.complete(value + " " + new TreeMap<>(extras)));
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("sample://open/shop?deep_link_value=level4&deep_link_sub1=gift&other=x"))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("level4 {deep_link_sub1=gift, path=/shop}", link.get(10, TimeUnit.SECONDS));
    }
}
