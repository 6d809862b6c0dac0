/*
 * Exercises the login screens that openLogin brings up (guest login with its hint, email login,
 * registration and forgotten password) by tapping views and typing into fields, then checks the
 * screen tag, toasts, SDK events, and StubBackend's accounts and requests. Each screen is a
 * fragment in the login container, and screen() reads the tag of the one shown. click clears the
 * SDK's click throttle before each tap and settles afterwards, so taps made quickly one after
 * another are not dropped as double taps. Passwords reach the backend as digests, and the
 * constants hold the digests expected for the plain passwords the tests type.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import backend.StubBackend;

import com.sylavik.games.sdk.activity.UjoyProtocolActivity;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.ErrorMessages;
import com.sylavik.games.sdk.login2.SdkBridge;
import com.sylavik.games.sdk.util.PrefsUtil;
import com.sylavik.games.sdk.view.LoginView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 7: guest login, email login, register and forgot password on the login screens. */
public class LoginScreensTest extends SdkTestCase {
    private static final String EMAIL = "ann@example.com";
    /** MD5 of "secret1" and of "newpass1", the digests the server keeps. */
    private static final String SECRET1 = "e5e86212b9af265ceaa0d65f329d0f32";
    private static final String NEWPASS1 = "fcccca750f896af3625966911a276bc8";

    @Test
    public void guestLoginAfterHint() {
        openLogin();
        // A first guest login stops at a hint screen before anything is sent.
        click(R.id.ujoy_guest_login);
        assertEquals(LoginView.TAG_GUEST_HINT, screen());
        // The hint's left button goes back to the home screen without logging in.
        click(R.id.ujoy_btn_left);
        assertEquals(LoginView.TAG_HOME, screen());
        // After the hint has been seen, a second tap logs in straight away.
        click(R.id.ujoy_guest_login);
        String success = event("login_success");
        // The guest request created the backend's only account, so it is the one the login used.
        StubBackend.Account account = backend.accounts.values().iterator().next();
        assertEquals(1, backend.requests("/login/guest").size());
        assertTrue(success, success.contains("\"openId\":\"" + account.openId + "\""));
        // Mode 1 marks a guest login in the success event, here and in the next test.
        assertTrue(success, success.contains("\"mode\":1"));
        assertNull(activity.findViewById(R.id.ujoy_login_root));
        // The logged-in account is saved to prefs for the next start.
        assertTrue(PrefsUtil.getString(activity, "account_user").contains(account.openId));
    }

    @Test
    public void guestHintAgainAfterIntervalConfirmLogsIn() {
        // Marks a guest login as done and the hint as last shown 25 hours ago, so the hint is due
        // again.
        PrefsUtil.putInt(app(), "key_first_guest_login", 1);
        PrefsUtil.putLong(app(), "key_last_showtime", System.currentTimeMillis() - 25 * 3600 * 1000L);
        openLogin();
        click(R.id.ujoy_guest_login);
        assertEquals(LoginView.TAG_GUEST_HINT, screen());
        // The right button confirms the hint and goes on with the guest login.
        click(R.id.ujoy_btn_right);
        assertTrue(event("login_success").contains("\"mode\":1"));
        assertEquals(1, backend.requests("/login/guest").size());
    }

    @Test
    public void emailLoginRemembersEmail() {
        addAccount(EMAIL, SECRET1);
        openLogin();
        click(R.id.ujoy_login_ujoy);
        // Remember is ticked before logging in, so the email is filled in again later.
        click(R.id.ujoy_login_remember);
        click(R.id.ujoy_login);
        // With both fields empty, the SDK stops at a toast.
        assertToast(R.string.ujoy_string_login_email_pwd_empty_hint);
        type(R.id.ujoy_input_email, EMAIL);
        type(R.id.ujoy_input_pwd, "wrong1");
        click(R.id.ujoy_login);
        LoginView view = activity.findViewById(R.id.ujoy_login_root);
        // Waits for the login request and for the view's loading flag to clear before reading the
        // error toast.
        waitFor(() -> backend.last("/user/login") != null && !view.loading);
        // The backend's wrong-password code is shown through the SDK's message for that code.
        assertEquals(ErrorMessages.getErrorMessage(StubBackend.ERR_PASSWORD), ShadowToast.getTextOfLatestToast());
        type(R.id.ujoy_input_pwd, "secret1");
        click(R.id.ujoy_login);
        String success = event("login_success");
        assertTrue(success, success.contains("\"email\":\"" + EMAIL + "\""));

        // Switching account brings back the login screens, where the remembered email should
        // reappear.
        UJoySDK.switchAccount(activity);
        waitFor(() -> LoginView.TAG_HOME.equals(screen()));
        click(R.id.ujoy_login_ujoy);
        assertEquals(EMAIL, text(R.id.ujoy_input_email));
    }

    @Test
    public void emailLoginTakesThePasswordRegisterTook() {
        openLogin();
        click(R.id.ujoy_login_ujoy);
        click(R.id.ujoy_goto_register);
        type(R.id.ujoy_input_email, EMAIL);
        // Register and login must turn a password with symbols such as # and ! into the same
        // stored form, or this login fails.
        type(R.id.ujoy_input_pwd, "Fern#2024!");
        type(R.id.ujoy_input_pwd_again, "Fern#2024!");
        click(R.id.ujoy_regiter);
        event("login_success");
        // Logging out first, so the login below starts from no account.
        SdkBridge.logout();
        event("logout_success");
        // Drops the events so far, so the login_success checked below can only come from this
        // login.
        events.clear();

        SdkBridge.login();
        waitFor(() -> LoginView.TAG_HOME.equals(screen()));
        click(R.id.ujoy_login_ujoy);
        type(R.id.ujoy_input_email, EMAIL);
        type(R.id.ujoy_input_pwd, "Fern#2024!");
        click(R.id.ujoy_login);
        assertTrue(event("login_success").contains("\"email\":\"" + EMAIL + "\""));
    }

    @Test
    public void registerChecksFieldsThenCreatesAccount() {
        openLogin();
        click(R.id.ujoy_login_ujoy);
        click(R.id.ujoy_goto_register);
        assertEquals(LoginView.TAG_REGIST, screen());
        // An address without @ fails the email format check.
        type(R.id.ujoy_input_email, "ann.example.com");
        click(R.id.ujoy_regiter);
        assertToast(R.string.ujoy_string_email_format_err);
        type(R.id.ujoy_input_email, EMAIL);
        // Five characters fail the password format check, while seven-character passwords pass it
        // below.
        type(R.id.ujoy_input_pwd, "short");
        click(R.id.ujoy_regiter);
        assertToast(R.string.ujoy_string_pwd_format_err);
        type(R.id.ujoy_input_pwd, "secret1");
        type(R.id.ujoy_input_pwd_again, "secret2");
        click(R.id.ujoy_regiter);
        assertToast(R.string.ujoy_string_pwd_not_match);
        // None of the three refusals sent a register request.
        assertTrue(backend.requests("/login/register").isEmpty());

        // The protocol link opens the page whose URL the backend config gives as urlUserAgreement.
        click(R.id.ujoy_protocol);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(UjoyProtocolActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(backend.router.get("urlUserAgreement"), page.getStringExtra("webUrl"));

        type(R.id.ujoy_input_pwd_again, "secret1");
        click(R.id.ujoy_regiter);
        String success = event("login_success");
        StubBackend.Account account = backend.findByEmail(EMAIL);
        assertNotNull(account);
        // The backend holds the same digest as SECRET1, the stored form of secret1.
        assertEquals(SECRET1, account.password);
        assertTrue(success, success.contains("\"openId\":\"" + account.openId + "\""));
    }

    @Test
    public void forgotPasswordSetsNewPassword() {
        addAccount(EMAIL, SECRET1);
        openLogin();
        click(R.id.ujoy_login_ujoy);
        click(R.id.ujoy_forget_pwd);
        assertEquals(LoginView.TAG_FORGOT, screen());
        type(R.id.ujoy_input_email, EMAIL);
        click(R.id.ujoy_getcode);
        // The stub records the code it issued for each email; the test types that code back.
        waitFor(() -> backend.codes.containsKey(EMAIL));
        // The hint after sending the code must be visible before the code is entered.
        waitFor(() -> activity.findViewById(R.id.ujoy_forget_hint_after).isShown());
        type(R.id.ujoy_verification_code, backend.codes.get(EMAIL));
        click(R.id.ujoy_continue);
        // Continuing with a valid code shows the new-password step with its second field.
        waitFor(() -> activity.findViewById(R.id.ujoy_input_pwd_again) != null);
        type(R.id.ujoy_input_pwd, "newpass1");
        type(R.id.ujoy_input_pwd_again, "newpass1");
        click(R.id.ujoy_continue);
        // A changed password returns to the email login screen instead of logging in.
        waitFor(() -> LoginView.TAG_LOGIN.equals(screen()));
        assertToast(R.string.ujoy_string_modify_pwd_success);
        assertEquals(NEWPASS1, backend.findByEmail(EMAIL).password);
        assertFalse(hasEvent("login_success"));
    }

    /** Starts the game and opens the login screen as a returning player who accepted the terms. */
    private void openLogin() {
        initGame();
        // Set after init and before login, so the terms screen is skipped.
        PrefsUtil.putInt(activity, "key_login_show_num", 1);
        SdkBridge.login();
        waitFor(() -> LoginView.TAG_HOME.equals(screen()));
    }

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private void addAccount(String email, String passwordDigest) {
        StubBackend.Account account = new StubBackend.Account();
        account.openId = "5001";
        account.unionId = "u5001";
        account.email = email;
        account.password = passwordDigest;
        backend.accounts.put(account.openId, account);
    }

    /** The tag of the login screen shown, or null. */
    private String screen() {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.ujoy_fragment_login);
        return fragment == null ? null : fragment.getTag();
    }

    /** A user's tap, some time after the last one (the SDK drops taps closer than 500 ms). */
    private void click(int id) {
        // Without this, a tap within 500 ms of the previous one would be ignored.
        ClickThrottle.clearRecords();
        activity.findViewById(id).performClick();
        // Runs the work the tap started before the next step looks at the screen.
        settle();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertToast(int resId) {
        // Waits until the latest toast equals the resource's text.
        waitFor(() -> activity.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }
}
