/*
 * Runs the game's init and SdkBridge.trackEvent under Robolectric and checks where the events
 * land. The Facebook and AppsFlyer libraries are switched to debug logging, so their log lines,
 * read back through ShadowLog, show each event they received. Firebase is checked only by its
 * tracker being present in AnalyticsManager. A remote kill list naming facebook must keep the
 * Facebook tracker out of that list. The event log test makes /v2/logs refuse an upload, checks
 * that the refused event is kept in LocalStorage, then restarts the process and waits for the kept
 * event to go out with its original event_time.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.StubBackend;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.analytics.FacebookTracker;
import com.sylavik.games.sdk.analytics.FirebaseTracker;
import com.sylavik.games.sdk.login2.LocalStorage;
import com.sylavik.games.sdk.login2.SdkBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * Job 26: events reach the analytics trackers (seen in Facebook's and AppsFlyer's own logs; Firebase
 * collects nothing here, so its tracker is seen in the list), and the first-party event log.
 */
public class EventsTest extends SdkTestCase {
    @Test
    public void eventsReachTrackers() {
        // Called before initGame, so the sdk_init_end event sent during init is also written to
        // the logs checked below.
        showTrackerLogs();
        initGame();
        SdkBridge.trackEvent("level_up", "{\"level\":\"3\"}");
        // Waits for both AppsFlyer lines, the init event and the game's event, before the Facebook
        // lines are checked once without waiting.
        waitFor(() -> logged("AppsFlyer", "sendTrackingWithEvent: level_up")
                && logged("AppsFlyer", "sendTrackingWithEvent: sdk_init_end"));
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"sdk_init_end\""));
        // Both parts must appear in one log message, which ties the parameter to this event and
        // not to some other line.
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"level_up\"", "\"level\":\"3\""));
        assertTrue(hasTracker(FirebaseTracker.class));
    }

    @Test
    public void killListStopsTracker() {
        // The remote config's CLOSE_AD_CHANNEL list names the trackers to leave out; here it names
        // only facebook.
        backend.router.put("CLOSE_AD_CHANNEL", Arrays.asList("facebook"));
        showTrackerLogs();
        initGame();
        // A null parameter string still produces a tracked event.
        SdkBridge.trackEvent("level_up", null);
        // AppsFlyer receiving the event shows that tracking ran, so the missing Facebook line
        // below means a stopped tracker and not a slow one.
        waitFor(() -> logged("AppsFlyer", "sendTrackingWithEvent: level_up"));
        assertFalse(logged("FacebookSDK.AppEvents", "\"_eventName\":\"level_up\""));
        assertFalse(hasTracker(FacebookTracker.class));
        assertTrue(hasTracker(FirebaseTracker.class));
    }

    @Test
    public void refusedEventIsResentAtNextStart() {
        // A fresh install: the first start logs first_open, the second resends it and logs none.
        backend.forceCode("/v2/logs", StubBackend.ERR_BAD_REQUEST);
        initGame();
        waitFor(() -> backend.requests("/v2/logs").size() == 1);
        StubBackend.Request refused = backend.last("/v2/logs");
        assertEquals("first_open", refused.params.get("event"));
        // The refused event stays in local storage, waiting to be sent again.
        assertNotNull(LocalStorage.getInstance().getEvents());

        // Local storage survives the restart, so the next init finds the kept event.
        restartProcess();
        initGame();
        // Storage emptying is the sign that the resend was accepted.
        waitFor(() -> LocalStorage.getInstance().getEvents() == null);
        List<StubBackend.Request> sent = backend.requests("/v2/logs");
        // Two uploads in all, the refused one and the resend: the second start logs no new
        // first_open.
        assertEquals(2, sent.size());
        assertEquals("first_open", sent.get(1).params.get("event"));
        // The resend keeps the time the event first happened, not the time of the second start.
        assertEquals(refused.params.get("event_time"), sent.get(1).params.get("event_time"));
    }

    /** Turns on the libraries' own event logs (the trackers were started with the application). */
    private static void showTrackerLogs() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    /**
     * True when any captured line has a tag starting with tagStart and contains every part; with
     * no parts, any line with that tag matches.
     */
    private static boolean logged(String tagStart, String... parts) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.tag.startsWith(tagStart)
                && Arrays.stream(parts).allMatch(item.msg::contains));
    }

    private static boolean hasTracker(Class<?> type) {
        // Reads the manager's live tracker list, so it reflects which trackers init actually set
        // up.
        return AnalyticsManager.getInstance().trackers.stream().anyMatch(type::isInstance);
    }
}
