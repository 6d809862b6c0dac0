/*
 * Drives the login UI and SdkBridge against the stub backend to check account flows end to end.
 * Each test seeds state through PrefsUtil or the stub's account table, starts the game through the
 * SdkTestCase helpers, then asserts on dispatched events, the tag of the visible login fragment,
 * the backend's request log and cached preferences.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.widget.TextView;

import com.facebook.internal.CallbackManagerImpl;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.SdkBridge;
import com.sylavik.games.sdk.util.PrefsUtil;
import com.sylavik.games.sdk.view.LoginView;

import backend.StubBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Jobs 8 to 11 and 30: closing and stepping back through the login screens, switch account,
 * logout, restoring an account pending deletion, and the bridge's own state.
 */
public class AccountStateTest extends SdkTestCase {

    @Test
    public void closingTheLoginScreenReportsUserCancel() {
        openLoginScreen();
        // The close button removes the whole overlay, not just one screen, so the root view must
        // be gone afterwards.
        activity.findViewById(R.id.ujoy_title_close).performClick();
        assertEquals("login_fail Cancelled by user", event("login_fail"));
        assertNull(activity.findViewById(R.id.ujoy_login_root));
    }

    @Test
    public void backStepsThroughTheLoginScreens() {
        openLoginScreen();
        activity.findViewById(R.id.ujoy_login_ujoy).performClick();
        assertEquals(LoginView.TAG_LOGIN, screen());
        activity.findViewById(R.id.ujoy_goto_register).performClick();
        assertEquals(LoginView.TAG_REGIST, screen());
        // Each back press pops one level: register and forgot both return to login, and login
        // returns to home.
        assertFalse(back());
        assertEquals(LoginView.TAG_LOGIN, screen());
        activity.findViewById(R.id.ujoy_forget_pwd).performClick();
        assertEquals(LoginView.TAG_FORGOT, screen());
        assertFalse(back());
        assertEquals(LoginView.TAG_LOGIN, screen());
        assertFalse(back());
        assertEquals(LoginView.TAG_HOME, screen());
        // Back on the home screen closes the overlay and reports a cancelled login instead of
        // stepping further.
        assertFalse(back());
        assertEquals("login_fail Cancelled by user", event("login_fail"));
        assertNull(activity.findViewById(R.id.ujoy_login_root));
        // With no SDK view left the game handles back itself.
        assertTrue(SdkBridge.handleBackPressed());
    }

    @Test
    public void switchAccountOpensTheLoginScreenDirectly() {
        cacheAccount();
        initGame();
        // Even with a cached account, switchAccount skips the token check and auto-login, so no
        // checkToken request and no login_success are expected.
        UJoySDK.switchAccount(activity);
        settle();
        assertEquals(LoginView.TAG_HOME, screen());
        assertTrue(backend.requests("/user/checkToken").isEmpty());
        assertFalse(hasEvent("login_success"));
    }

    @Test
    public void logoutClearsTheCachedAccount() {
        cacheAccount();
        initGame();
        SdkBridge.login();
        event("login_success");
        SdkBridge.logout();
        event("logout_success");
        assertNull(LoginManager2.getInstance().getAccount());
        assertEquals("", PrefsUtil.getString(activity, "account_user"));
        assertEquals(1, SdkBridge.getLoginType());
    }

    @Test
    public void accountPendingDeletionIsRestored() {
        startWithAccountPendingDeletion();
        // The deletion time lies 2 days 3 hours 4 minutes and 30 seconds ahead, so the countdown
        // shows whole minutes only.
        assertEquals("This account is scheduled for deletion. Time left: 2 days 3 hours 4 minutes \nRestore it?",
                ((TextView) activity.findViewById(R.id.ujoy_notice_content)).getText().toString());
        assertFalse(hasEvent("login_success"));
        // The right button restores: the backend gets /user/destroy with status 0 and the
        // account's status goes from 2 back to 1.
        activity.findViewById(R.id.ujoy_btn_right).performClick();
        assertTrue(event("login_success").contains("\"openId\":\"20000001\""));
        assertEquals("0", backend.last("/user/destroy").params.get("status"));
        assertEquals(1, backend.accounts.get("20000001").status);
    }

    @Test
    public void cancellingTheRestoreFails() {
        startWithAccountPendingDeletion();
        // The left button cancels: login fails with "Cancel" and no restore request is sent.
        activity.findViewById(R.id.ujoy_btn_left).performClick();
        assertEquals("login_fail Cancel", event("login_fail"));
        assertNull(activity.findViewById(R.id.ujoy_notice_content));
        assertTrue(backend.requests("/user/destroy").isEmpty());
        assertFalse(hasEvent("login_success"));
    }

    @Test
    public void bridgeQueuesEarlyEventsAndReportsViewStateAndLoginType() throws Exception {
        // Sent before any listener exists, this event must be held and delivered first once init
        // registers one.
        SdkBridge.dispatchEvent("early", new JSONObject().put("k", "v"));
        cacheAccount();
        initGame();
        assertEquals("early {\"k\":\"v\"}", events.get(0));
        assertEquals(0, SdkBridge.getLoginType());
        SdkBridge.login();
        event("login_success");
        List<String> viewShown = events.stream().filter(e -> e.startsWith("isViewShown_changed"))
                .collect(Collectors.toList());
        // Auto-login with the cached account shows a view and then hides it, so exactly one pair
        // of visibility changes is expected.
        assertEquals(List.of("isViewShown_changed 1", "isViewShown_changed 0"), viewShown);
    }

    @Test
    public void initWithoutListenerStillInitsAndKeepsEarlyEvents() throws Exception {
        SdkBridge.dispatchEvent("early", new JSONObject().put("k", "v"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Init completes with a null listener; the second initSdk call then attaches a listener,
        // which must get the held early event and nothing else.
        SdkBridge.initSdk(activity, StubBackend.DEFAULT_APP_KEY, null);
        waitFor(() -> SdkBridge.sdkInitialized);
        SdkBridge.initSdk(activity, StubBackend.DEFAULT_APP_KEY, (name, data) -> events.add(name + " " + data));
        assertEquals(List.of("early {\"k\":\"v\"}"), events);
    }

    @Test
    public void activityResultsReachThePlatformLoginUntilDestroy() {
        openLoginScreen();
        activity.findViewById(R.id.ujoy_login_facebook).performClick();
        settle();
        assertNotNull(LoginManager2.getInstance().thirdPartyDelegate);
        // Facebook's login request code routes the cancelled result to the third-party delegate,
        // which toasts the cancel text.
        UJoySDK.onActivityResult(activity, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("Cancelled by user", ShadowToast.getTextOfLatestToast());

        // After onDestroy drops the delegate, a logout must not report success.
        UJoySDK.onDestroy(activity);
        assertNull(LoginManager2.getInstance().thirdPartyDelegate);
        SdkBridge.logout();
        settle();
        assertFalse(hasEvent("logout_success"));
    }

    /** Terms agreed, no account: login shows the home screen. */
    private void openLoginScreen() {
        // A show count of 1 marks the terms as already agreed, so login skips the terms screen.
        PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "key_login_show_num", 1);
        initGame();
        SdkBridge.login();
        waitFor(() -> activity.findViewById(R.id.ujoy_login_root) != null);
        assertEquals(LoginView.TAG_HOME, screen());
    }

    /** The cached account is due for deletion in 2 days 3 hours 4 minutes; auto-login shows the dialog. */
    private void startWithAccountPendingDeletion() {
        StubBackend.Account account = cacheAccount();
        account.status = 2;
        // In seconds: (2*24+3)*60+4 is 3064 minutes, times 60 gives 183840, plus 30 seconds of
        // margin so the countdown still reads 4 minutes when checked.
        account.destroyTime = System.currentTimeMillis() / 1000 + ((2 * 24 + 3) * 60 + 4) * 60 + 30;
        initGame();
        SdkBridge.login();
        waitFor(() -> activity.findViewById(R.id.ujoy_notice_content) != null);
    }

    private String screen() {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.ujoy_fragment_login);
        // The fragment's tag names the current login screen; null when the login container holds
        // no fragment.
        return fragment == null ? null : fragment.getTag();
    }

    private boolean back() {
        boolean handled = SdkBridge.handleBackPressed();
        // Settling after the press lets the resulting screen change run before the caller reads
        // screen().
        settle();
        return handled;
    }
}
