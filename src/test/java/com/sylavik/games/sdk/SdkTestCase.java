package com.sylavik.games.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.StubBackend;

import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.analytics.EventReporter;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.CrashHandler;
import com.sylavik.games.sdk.login2.LocalStorage;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.PayManager;
import com.sylavik.games.sdk.login2.SdkBootstrap;
import com.sylavik.games.sdk.login2.SdkBridge;
import com.sylavik.games.sdk.login2.SdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK as a game does, against the backend stand-in: the game's activity joins through
 * SdkBridge and every event it receives is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected StubBackend backend;
    protected Activity activity;
    protected final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = StubBackend.start();
        backend.reset();
    }

    /** The game's part: an activity that calls SdkBridge.initSdk with a listener, waiting for init. */
    protected Activity initGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkBridge.initSdk(activity, StubBackend.DEFAULT_APP_KEY, (name, data) -> events.add(name + " " + data));
        waitFor(() -> hasEvent("init_success") || hasEvent("init_fail"));
        return activity;
    }

    /** The events named so far, e.g. "login_success". */
    protected boolean hasEvent(String name) {
        return events.stream().anyMatch(e -> e.startsWith(name + " "));
    }

    protected String event(String name) {
        waitFor(() -> hasEvent(name));
        return events.stream().filter(e -> e.startsWith(name + " ")).reduce((a, b) -> b).get();
    }

    /** Runs the main looper until the condition holds; network replies arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets work already under way finish: the main looper and the request threads. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A new start of the app in the same test: statics reset, the Application created again. */
    protected void restartProcess() {
        resetProcess();
        events.clear();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The SDK keeps its state in statics; each test starts as a fresh process would. */
    @After
    public void resetProcess() {
        settle();
        SdkBridge.sdkInitialized = false;
        SdkBridge.eventCallback = null;
        SdkBridge.eventDispatchReady = false;
        SdkBridge.pendingEvents = null;
        SdkBridge.activityRef = null;
        SdkBootstrap.initialized = false;
        UJoySDK.initialized = false;
        LoginManager2.instance = null;
        PayManager.instance = null;
        LocalStorage.instance = null;
        CrashHandler.instance = null;
        EventReporter.instance = null;
        AnalyticsManager.instance = null;
        SdkState.queueNumber = -1;
        SdkState.queueTime = -1;
        SdkState.viewShown = false;
        SdkState.advertisingId = null;
        SdkState.fcmToken = null;
        SdkState.appsFlyerUid = null;
        SdkState.clearCallbacks();
        SdkState.viewShownCallback = null;
        ApiUrls.applyRemoteConfig(new com.sylavik.games.sdk.data.RemoteConfig());
        ClickThrottle.clearRecords();
    }

    /**
     * A device that agreed to the terms and keeps a logged-in email account (as the SDK caches a
     * login: openId, token, mode) which the backend knows with a live token.
     */
    protected StubBackend.Account cacheAccount() {
        StubBackend.Account account = new StubBackend.Account();
        account.openId = "20000001";
        account.email = "cached@example.com";
        backend.accounts.put(account.openId, account);
        StubBackend.Session session = new StubBackend.Session();
        session.openId = account.openId;
        session.mode = 0;
        backend.tokens.put("cachedtoken", session);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.sylavik.games.sdk.util.PrefsUtil.putString(app, "account_user",
                "{\"openId\":\"20000001\",\"token\":\"cachedtoken\",\"mode\":0}");
        com.sylavik.games.sdk.util.PrefsUtil.putInt(app, "key_login_show_num", 1);
        return account;
    }

    /** A guest login from the login screen by a player who has seen the guest hint; the openId. */
    protected String loginAsGuest() {
        com.sylavik.games.sdk.util.PrefsUtil.putInt(activity, "key_first_guest_login", 1);
        com.sylavik.games.sdk.util.PrefsUtil.putLong(activity, "key_last_showtime", System.currentTimeMillis());
        UJoySDK.switchAccount(activity);
        settle();
        activity.findViewById(R.id.ujoy_guest_login).performClick();
        event("login_success");
        return LoginManager2.getInstance().getAccount().getOpenId();
    }
}
