/*
 * Drives SdkBridge.login through the gates that come before, or instead of, the login screen, each
 * set up through StubBackend: the first-run terms screen with its two checkboxes and links, a
 * maintenance notice, the login queue with its countdown, cancel and busy limit, and automatic
 * login from a cached account whose token the backend accepts, refuses or reports as expired.
 * Outcomes are read from which views are present in the activity, from events the SDK sends back
 * to the game, from prefs, and from the requests the backend saw. startInQueue marks the terms as
 * agreed and waits for init's queue number before logging in, so the queue reply is already in
 * place when login runs.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sylavik.games.sdk.activity.UjoyProtocolActivity;
import com.sylavik.games.sdk.login2.ErrorMessages;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.SdkBridge;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TimeZone;

/** Job 3: the login entry (SdkBridge.login) and its gates. */
public class LoginEntryTest extends SdkTestCase {

    @Test
    public void firstRunShowsTermsThenTheLoginScreen() {
        // The privacy link must open whatever URL the backend config supplies.
        backend.router.put("urlPrivacyPolicy", "https://privacy.sdkhost.example/terms");
        initGame();
        SdkBridge.login();
        waitFor(() -> shown(R.id.ujoy_start));
        View start = activity.findViewById(R.id.ujoy_start);
        ((CheckBox) activity.findViewById(R.id.ujoy_agree_user_protocol)).performClick();
        assertFalse(start.isEnabled());
        ((CheckBox) activity.findViewById(R.id.ujoy_agree_privacy_policy)).performClick();
        assertTrue(start.isEnabled());

        // Each link starts the protocol activity; openedPage builds it and reads the URL its web
        // view loaded.
        activity.findViewById(R.id.ujoy_view_user_protocol).performClick();
        assertEquals("https://useragreement.sdkhost.example", openedPage());
        activity.findViewById(R.id.ujoy_view_privacy_policy).performClick();
        assertEquals("https://privacy.sdkhost.example/terms", openedPage());

        // Agreeing moves on to the login screen and removes the terms screen.
        start.performClick();
        waitFor(() -> shown(R.id.ujoy_login_root));
        assertFalse(shown(R.id.ujoy_start));
        // Passing the terms screen records one showing; later tests set this to 1 to skip the
        // terms.
        assertEquals(1, PrefsUtil.getInt(activity, "key_login_show_num"));
    }

    @Test
    public void maintenanceNoticeEndsInLoginFail() {
        // Status 1 turns on maintenance; the notice text is shown as given and becomes the
        // login_fail message.
        backend.router.put("MAINTENANCE_STATUS", 1);
        backend.router.put("MAINTENANCE_NOTICE", "Back at 10:00");
        initGame();
        SdkBridge.login();
        waitFor(() -> shown(R.id.ujoy_notice_content));
        assertEquals("Back at 10:00", text(R.id.ujoy_notice_content));
        // Dismissing the notice fails the login and leaves neither the notice nor a login screen
        // over the game.
        activity.findViewById(R.id.ujoy_btn_right).performClick();
        assertEquals("login_fail Back at 10:00", event("login_fail"));
        assertFalse(shown(R.id.ujoy_notice_content));
        assertFalse(shown(R.id.ujoy_login_root));
    }

    @Test
    public void queueCountsDownThenGoesOnToLogin() {
        backend.queue = 50; // above THRESHOLD_MIN 10: a wait of 5 s from the queue reply
        startInQueue();
        waitFor(() -> shown(R.id.ujoy_queue_time));
        // The text is read after settle, so starting from 00:05 the clock may already have ticked
        // down as far as 00:01.
        assertTrue(text(R.id.ujoy_queue_time).matches("00:0[1-5]"));
        assertFalse(shown(R.id.ujoy_login_root));
        // Advancing the main looper by 6 s passes the 5 s wait, after which login goes on to the
        // login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> shown(R.id.ujoy_login_root));
        assertFalse(shown(R.id.ujoy_queue_time));
    }

    @Test
    public void queueCancelHandsBackToTheGame() {
        backend.queue = 50;
        startInQueue();
        waitFor(() -> shown(R.id.ujoy_queue_cancel));
        activity.findViewById(R.id.ujoy_queue_cancel).performClick();
        // The cancel hides the SDK's views and tells the game so through isViewShown_changed 0.
        waitFor(() -> events.contains("isViewShown_changed 0"));
        assertFalse(shown(R.id.ujoy_queue_time));
        assertTrue(UJoySDK.handleBackPressed(activity));
        // Running past the 5 s wait shows that the cancelled countdown does not resume the login
        // on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(shown(R.id.ujoy_login_root));
    }

    @Test
    public void queueTimeReadsMinutesAndSecondsPastAnHourInAHalfHourZone() {
        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset: the expected text shows the wait stays a plain count of
        // minutes and seconds, unchanged by the zone's 30-minute shift.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // Raises the busy limit so that 36050 in the queue is still waited for instead of
            // failed.
            backend.router.put("THRESHOLD_MAX", 50000);
            backend.queue = 36050; // a wait of 3605 s
            startInQueue();
            waitFor(() -> shown(R.id.ujoy_queue_time));
            // 3605 s is 60 minutes and 5 seconds, so minutes are not wrapped into hours at 60; the
            // clock may have ticked down to 60:01.
            assertTrue(text(R.id.ujoy_queue_time), text(R.id.ujoy_queue_time).matches("60:0[1-5]"));
        } finally {
            // Restores the default zone so later tests are not run in the half-hour zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void queueAboveBusyThresholdFails() {
        backend.queue = 101; // above THRESHOLD_MAX 100
        startInQueue();
        // No waiting screen is shown: the login fails at once with the busy message.
        assertEquals("login_fail The server is busy. Please try again later.", event("login_fail"));
        assertFalse(shown(R.id.ujoy_queue_time));
        assertFalse(shown(R.id.ujoy_login_root));
    }

    @Test
    public void cachedAccountLogsInAutomatically() {
        cacheAccount();
        initGame();
        SdkBridge.login();
        SdkBridge.login(); // a second tap within 1 s is ignored
        assertTrue(event("login_success").contains("\"openId\":\"20000001\""));
        // A single token check shows the second, quick login call was dropped.
        assertEquals(1, backend.requests("/user/checkToken").size());
        // The cached token is passed on to /login/auto once checkToken accepts it.
        assertEquals("cachedtoken", backend.last("/login/auto").params.get("token"));
        assertFalse(shown(R.id.ujoy_login_root));
    }

    @Test
    public void refusedTokenClearsTheAccountAndShowsTheLoginScreen() {
        cacheAccount();
        // With the backend's token set emptied, checkToken refuses the cached token.
        backend.tokens.clear();
        initGame();
        SdkBridge.login();
        waitFor(() -> shown(R.id.ujoy_login_root));
        // The refusal is shown as error 20004's message, and the account is removed from memory
        // and from prefs.
        assertEquals(ErrorMessages.getErrorMessage(20004), ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager2.getInstance().getAccount());
        assertEquals("", PrefsUtil.getString(activity, "account_user"));
        // A refused token is never followed by an auto-login.
        assertTrue(backend.requests("/login/auto").isEmpty());
        assertFalse(hasEvent("login_success"));
    }

    @Test
    public void expiredLoginKeepsTheAccountAndShowsNothing() {
        cacheAccount();
        // Code 10499 on the token check: the account stays cached, but no auto-login is made and
        // nothing is shown.
        backend.forceCode("/user/checkToken", 10499);
        initGame();
        SdkBridge.login();
        waitFor(() -> events.contains("isViewShown_changed 0"));
        // Neither the loading overlay nor the login screen is left over the game.
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals("20000001", LoginManager2.getInstance().getAccount().getOpenId());
        assertTrue(backend.requests("/login/auto").isEmpty());
    }

    /** Terms agreed, no account: init asks the queue, then the game logs in. */
    private void startInQueue() {
        // A show count of 1 means the terms were already agreed, so the terms screen is skipped.
        PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "key_login_show_num", 1);
        initGame();
        // Init asks for the queue number; waiting until it equals backend.queue ensures login sees
        // that reply.
        waitFor(() -> SdkState.getQueueNumber() == backend.queue);
        SdkBridge.login();
        // Lets the queue check and its views run before the caller looks at the screen.
        settle();
    }

    /** The web page activity a link started, opened: the URL it loads. */
    private String openedPage() {
        // getNextStartedActivity removes the intent it returns, so each link check reads its own
        // page.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UjoyProtocolActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the page activity with the link's intent so its web view actually loads the URL.
        UjoyProtocolActivity page = Robolectric.buildActivity(UjoyProtocolActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.ujoy_webview)).getLastLoadedUrl();
    }

    private boolean shown(int id) {
        // Screens are added to and removed from the hierarchy, so being found counts as shown.
        return activity.findViewById(id) != null;
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
