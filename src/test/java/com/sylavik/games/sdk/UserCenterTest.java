/*
 * Drives the user center as a game would. Each test logs in through the SDK's own login screen,
 * either as an email account made on StubBackend or as a new guest. It then asks SdkBridge for the
 * user center or the bind list and builds UserManagerActivity from the intent the game activity
 * started. Taps and typed text go through real views. Results are read from views, toasts,
 * recorded events, and the requests and account fields StubBackend keeps. Repeated taps wait out
 * ClickThrottle with sleepPastThrottle.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.StubBackend;

import com.sylavik.games.sdk.activity.UserManagerActivity;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.SdkBridge;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.PasswordUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 to 15: the user center, change password, delete account and bind account. */
public class UserCenterTest extends SdkTestCase {
    /**
     * Shared by loginWithEmail and the bind tests; StubBackend stores passwords as
     * PasswordUtil.encrypt output, so assertions compare encrypted forms.
     */
    private static final String EMAIL = "mia@example.com";
    private static final String PASSWORD = "secret1";

    /**
     * Set by openCenter; the controller is kept so a test can pause, stop and destroy the center
     * while a request is still out.
     */
    private Activity center;
    private ActivityController<UserManagerActivity> controller;

    @Test
    public void userCenterShowsNicknameVersionAndRowsForEmailAccount() {
        StubBackend.Account account = loginWithEmail();
        account.nickname = "Mia";
        openCenter(true);
        // The nickname was set on the backend account after login, so only the /user/info reply
        // can put "Mia" on screen; waitFor idles the looper until that reply lands.
        waitFor(() -> text(center, R.id.ujoy_name).equals("ID: Mia"));
        assertEquals(account.openId, backend.last("/user/info").params.get("openId"));
        assertEquals("Ver:1.0.2/1.0.1", text(center, R.id.ujoy_api_version));
        // An email account gets neither the bind button nor the edit button.
        assertEquals(View.GONE, center.findViewById(R.id.ujoy_bind).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.ujoy_edit).getVisibility());
        // Other tests rely on this order: row(0) opens change password and row(1) opens delete
        // account.
        assertEquals("Change password", text(row(0), R.id.ujoy_user_manager_item_text));
        assertEquals("Delete account", text(row(1), R.id.ujoy_user_manager_item_text));
    }

    @Test
    public void userCenterOffersGuestsTheBindList() {
        loginAsNewGuest();
        openCenter(true);
        // A guest shows "Guest" with the manager list hidden, and no /user/info request is sent at
        // all.
        assertEquals("Guest", text(center, R.id.ujoy_name));
        assertEquals(View.GONE, center.findViewById(R.id.ujoy_manager_list).getVisibility());
        assertTrue(backend.requests("/user/info").isEmpty());
        // The bind button shows the bind list; row() falls back to it because the manager list is
        // now hidden.
        center.findViewById(R.id.ujoy_bind).performClick();
        settle();
        // Row 0 is the Google bind used in bindGoogleFailsWithoutPlatformSignIn, and row 1 the
        // email bind.
        assertEquals("Bind", text(row(0), R.id.ujoy_bind_item_status_text));
        assertEquals("Bind", text(row(1), R.id.ujoy_bind_item_status_text));
    }

    @Test
    public void changePassword() {
        StubBackend.Account account = loginWithEmail();
        openCenter(true);
        row(0).performClick();
        fillPasswords(PASSWORD, "newpass1", "newpass1");
        // The chgPwd reply comes from a request thread, so the toast is awaited rather than read
        // at once.
        waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PasswordUtil.encrypt("newpass1"), account.password);
        // On success the form is gone, and the name falls back to "ID: " plus the openId because
        // this account has no nickname.
        assertNull(center.findViewById(R.id.ujoy_modify_old));
        assertEquals("ID: " + account.openId, text(center, R.id.ujoy_name));
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongOldPassword() {
        StubBackend.Account account = loginWithEmail();
        openCenter(true);
        row(0).performClick();
        fillPasswords(PASSWORD, "newpass1", "newpass2");
        // A mismatch is caught before any request: the toast is already there and /user/chgPwd was
        // never called.
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests("/user/chgPwd").isEmpty());
        // The next fillPasswords taps the same finish button again; within 500 ms ClickThrottle
        // would drop that tap.
        sleepPastThrottle();
        fillPasswords("wrongold", "newpass1", "newpass1");
        waitFor(() -> "Change failed(Wrong email or password.)".equals(ShadowToast.getTextOfLatestToast()));
        // The refused change leaves the stored password as it was.
        assertEquals(PasswordUtil.encrypt(PASSWORD), account.password);
    }

    @Test
    public void deleteAccountLogsOutAndCloses() {
        StubBackend.Account account = loginWithEmail();
        openCenter(true);
        row(1).performClick();
        ((TextView) center.findViewById(R.id.ujoy_et)).setText("Delete account");
        center.findViewById(R.id.ujoy_btn_finish).performClick();
        // The notice with its right button only appears after the /user/destroy reply.
        waitFor(() -> center.findViewById(R.id.ujoy_btn_right) != null);
        // StubBackend marks a deletion request by setting the account status to 2.
        assertEquals(2, account.status);
        assertEquals("Your account deletion request has been received.", text(center, R.id.ujoy_notice_content));
        center.findViewById(R.id.ujoy_btn_right).performClick();
        // Confirming the notice logs out: a logout_success event, no account in LoginManager2, and
        // the center finishing.
        event("logout_success");
        assertNull(LoginManager2.getInstance().getAccount());
        assertTrue(center.isFinishing());
    }

    @Test
    public void repliesAfterTheCenterClosedKeepToTheirNotes() {
        StubBackend.Account account = loginWithEmail();
        account.nickname = "Mia";
        SdkBridge.showUserCenter();
        // Each reply arrives after the center closed: user info, a refused change, a deletion.
        Robolectric.buildActivity(UserManagerActivity.class, shadowOf(activity).getNextStartedActivity())
                .create().destroy();
        // Even with the center destroyed, the /user/info reply still updates the nickname on the
        // LoginManager2 account.
        waitFor(() -> "Mia".equals(LoginManager2.getInstance().getAccount().getNickname()));

        openCenter(true);
        row(0).performClick();
        fillPasswords("wrongold", "newpass1", "newpass1");
        // The center is destroyed before the chgPwd reply, yet the failure toast still appears.
        controller.pause().stop().destroy();
        waitFor(() -> "Change failed(Wrong email or password.)".equals(ShadowToast.getTextOfLatestToast()));

        // Waiting past the throttle window keeps the taps in the next center from being dropped.
        sleepPastThrottle();
        openCenter(true);
        row(1).performClick();
        ((TextView) center.findViewById(R.id.ujoy_et)).setText("Delete account");
        center.findViewById(R.id.ujoy_btn_finish).performClick();
        controller.pause().stop().destroy();
        settle();
        // The deletion still reaches the backend after the center is gone, and the SDK no longer
        // reports a view as shown.
        assertEquals(2, account.status);
        assertFalse(SdkState.isViewShown());
    }

    @Test
    public void deleteAccountRefusesMistypedWord() {
        loginWithEmail();
        openCenter(true);
        row(1).performClick();
        ((TextView) center.findViewById(R.id.ujoy_et)).setText("Delete acount");
        center.findViewById(R.id.ujoy_btn_finish).performClick();
        settle();
        assertEquals("The text you typed does not match.", ShadowToast.getTextOfLatestToast());
        // Nothing is sent to /user/destroy, and the center stays open.
        assertTrue(backend.requests("/user/destroy").isEmpty());
        assertFalse(center.isFinishing());
    }

    @Test
    public void bindEmailThroughLoginScreen() {
        StubBackend.Account account = loginAsNewGuest();
        openCenter(false);
        // Tapping the email row's status text opens an email login form inside the center.
        row(1).findViewById(R.id.ujoy_bind_item_status_text).performClick();
        ((TextView) center.findViewById(R.id.ujoy_input_email)).setText(EMAIL);
        ((TextView) center.findViewById(R.id.ujoy_input_pwd)).setText(PASSWORD);
        center.findViewById(R.id.ujoy_login).performClick();
        // Logging in with new credentials binds them to the guest's account: bind_success fires
        // and the account gains the email and encrypted password.
        event("bind_success");
        assertEquals(EMAIL, account.email);
        assertEquals(PasswordUtil.encrypt(PASSWORD), account.password);
        assertEquals(EMAIL, LoginManager2.getInstance().getAccount().getEmail());
        assertTrue(center.isFinishing());
    }

    @Test
    public void backFromTheBindLoginViewHandsBackToTheGame() {
        loginAsNewGuest();
        openCenter(false);
        row(1).findViewById(R.id.ujoy_bind_item_status_text).performClick();
        // Showing the bind login view emits isViewShown_changed 1; back on it finishes the center
        // and emits isViewShown_changed 0.
        assertTrue(events.contains("isViewShown_changed 1"));
        center.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(center.isFinishing());
        assertTrue(events.contains("isViewShown_changed 0"));
        // Once the view is closed, UJoySDK.handleBackPressed on the game activity returns true.
        assertTrue(UJoySDK.handleBackPressed(activity));
    }

    @Test
    public void bindEmailByRegister() {
        StubBackend.Account account = loginAsNewGuest();
        openCenter(false);
        row(1).findViewById(R.id.ujoy_bind_item_status_text).performClick();
        // The register form goes through the same /user/binding call, sending canRegister "1".
        center.findViewById(R.id.ujoy_goto_register).performClick();
        ((TextView) center.findViewById(R.id.ujoy_input_email)).setText(EMAIL);
        ((TextView) center.findViewById(R.id.ujoy_input_pwd)).setText(PASSWORD);
        ((TextView) center.findViewById(R.id.ujoy_input_pwd_again)).setText(PASSWORD);
        center.findViewById(R.id.ujoy_regiter).performClick();
        event("bind_success");
        assertEquals("1", backend.last("/user/binding").params.get("canRegister"));
        assertEquals(EMAIL, account.email);
        assertTrue(center.isFinishing());
    }

    @Test
    public void bindGoogleFailsWithoutPlatformSignIn() {
        // No credential service on this phone: the platform sign-in answers with its failure.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        loginAsNewGuest();
        openCenter(false);
        // Row 0 is the Google bind; without a credential service, its failure shows as a "Binding
        // failed: " toast.
        row(0).findViewById(R.id.ujoy_bind_item_status_text).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Binding failed: "));
        // The failure stops before any /user/binding request, and the loading layout is hidden
        // again.
        assertTrue(backend.requests("/user/binding").isEmpty());
        assertFalse(hasEvent("bind_success"));
        assertEquals(View.GONE, center.findViewById(R.id.ujoy_loading_layout).getVisibility());
    }

    /** Guest login from the login screen: the first time the hint shows, back returns home. */
    private StubBackend.Account loginAsNewGuest() {
        initGame();
        UJoySDK.switchAccount(activity);
        // The first tap shows the guest hint and ujoy_btn_left dismisses it; unlike loginAsGuest
        // in the base class, no preference skips the hint here.
        activity.findViewById(R.id.ujoy_guest_login).performClick();
        activity.findViewById(R.id.ujoy_btn_left).performClick();
        sleepPastThrottle();
        activity.findViewById(R.id.ujoy_guest_login).performClick();
        event("login_success");
        // Looks up the StubBackend account by the openId the SDK received, so tests can check its
        // fields after binding.
        return backend.accounts.get(LoginManager2.getInstance().getAccount().getOpenId());
    }

    /** An email account made on the stand-in, logged in through the login screen. */
    private StubBackend.Account loginWithEmail() {
        StubBackend.Account account = new StubBackend.Account();
        // The account is registered on the backend before initGame, so the email login can find
        // it.
        account.openId = "20000001";
        account.email = EMAIL;
        account.password = PasswordUtil.encrypt(PASSWORD);
        backend.accounts.put(account.openId, account);
        initGame();
        UJoySDK.switchAccount(activity);
        activity.findViewById(R.id.ujoy_login_ujoy).performClick();
        ((TextView) activity.findViewById(R.id.ujoy_input_email)).setText(EMAIL);
        ((TextView) activity.findViewById(R.id.ujoy_input_pwd)).setText(PASSWORD);
        activity.findViewById(R.id.ujoy_login).performClick();
        event("login_success");
        return account;
    }

    /** The game's call (showUserCenter or bindAccount) and the activity it starts. */
    private void openCenter(boolean home) {
        // true opens the center's home page through showUserCenter; false opens the bind list
        // through bindAccount.
        if (home) {
            SdkBridge.showUserCenter();
        } else {
            SdkBridge.bindAccount();
        }
        // Takes the intent the game activity started and runs the center through setup; settle
        // then lets its first requests finish.
        controller = Robolectric.buildActivity(UserManagerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        center = controller.get();
        settle();
    }

    private void fillPasswords(String old, String fresh, String again) {
        ((TextView) center.findViewById(R.id.ujoy_modify_old)).setText(old);
        ((TextView) center.findViewById(R.id.ujoy_modify_new)).setText(fresh);
        ((TextView) center.findViewById(R.id.ujoy_modify_pwd_again)).setText(again);
        center.findViewById(R.id.ujoy_finish).performClick();
    }

    /** The row at a position of the list shown (user center or bind list). */
    private View row(int position) {
        RecyclerView list = center.findViewById(R.id.ujoy_manager_list);
        // A missing or hidden manager list means the bind list is the one shown.
        if (list == null || list.getVisibility() != View.VISIBLE) {
            list = center.findViewById(R.id.ujoy_manager_bind_list);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** ClickThrottle drops a second tap on the same view within 500 ms. */
    private static void sleepPastThrottle() {
        // 600 ms clears the 500 ms ClickThrottle window by 100 ms.
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
