/*
 * Hosts the account screens of a login flow in one container, swapping home, login, register,
 * forgot-password and guest-hint fragments, and serves as the listener those fragments report user
 * actions to. Requests that need the server set the loading flag, show the overlay and go through
 * serverCallback, which initFragment creates as a LoginPresenter on this view. Results come back
 * through onLoginSuccess and onLoginFail. bindMode, set when the action type is bind, changes back
 * navigation, error wording and what happens on success. onAttachedToWindow switches on
 * actionType, so setActionType has to be called before the view is attached.
 */
package com.sylavik.games.sdk.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.account.BaseAccountFragment;
import com.sylavik.games.sdk.account.ForgotPasswordFragment;
import com.sylavik.games.sdk.account.GuestHintFragment;
import com.sylavik.games.sdk.account.LoginFragment;
import com.sylavik.games.sdk.account.LoginHomeFragment;
import com.sylavik.games.sdk.account.RegisterFragment;
import com.sylavik.games.sdk.activity.UjoyProtocolActivity;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.Task2;
import com.sylavik.games.sdk.callback.UjoyCallbacks;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.ErrorMessages;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.login.LoginPresenter;
import com.sylavik.games.sdk.login.LoginView2;
import com.sylavik.games.sdk.login2.PayConstants;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.util.PrefsUtil;

public class LoginView extends RelativeLayout implements UjoyCallbacks.LoginListener {

    /**
     * These tags are the screen state: handleCurrentFragment and onLoginFail read the tag of the
     * fragment in the container to decide where to go next, and showFragment uses them to skip
     * repeat requests.
     */
    public static final String TAG_LOGIN = "login";
    public static final String TAG_GUEST_HINT = "guest_hint";
    public static final String TAG_HOME = "home";
    public static final String TAG_REGIST = "regist";
    public static final String TAG_FORGOT = "forgot";

    /**
     * Set by finishLogin so that any later call, such as a close followed by a back, does nothing.
     */
    public boolean finished = false;
    public String actionType;
    /**
     * True between showLoading and hideLoading; the guest, login, register, reset and back
     * handlers return early while it is set, so only one request runs at a time.
     */
    public boolean loading;
    /**
     * Set only in initFragment for the bind action and cleared by onEmailLogin.
     */
    public boolean bindMode;

    /**
     * Set only by the three-argument constructor when the context is an Activity; every fragment
     * method in this class uses it.
     */
    public FragmentManager fragmentManager;
    public View loadingLayout;

    /**
     * Run instead of LoginManager2 result handling when a login succeeds in bind mode.
     */
    public Task2 closeCallback;
    /**
     * Created in initFragment and set to null in finishLogin; it receives the login, register,
     * guest and reset requests.
     */
    public UjoyCallbacks.ServerCallback serverCallback;

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof Activity) {
            fragmentManager = ((Activity) context).getFragmentManager();
        }
    }

    /**
     * Does nothing if this instance is already added or any fragment with the same tag exists, so
     * asking for the current screen again keeps it. Executing pending transactions right after the
     * commit makes the new tag visible to findFragmentById at once, which handleCurrentFragment
     * and onLoginFail depend on.
     */
    public final void showFragment(Fragment fragment, String tag) {
        FragmentTransaction ts = fragmentManager.beginTransaction();
        if (fragment.isAdded() || fragmentManager.findFragmentByTag(tag) != null) {
        } else {
            ts.replace(R.id.ujoy_fragment_login, fragment, tag);
            ts.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void onEmailLogin() {
        AnalyticsManager.getInstance().logEvent("click_ujoygames", null);
        bindMode = false;
        showLoginFragment(LoginFragment.TYPE_LOGIN);
    }

    @Override
    public void onGuestLogin() {
        if (loading) return;
        // The guest hint is shown on the first guest login and again once the interval since it was last shown has passed.
        if(PrefsUtil.getInt(getContext().getApplicationContext(), PayConstants.KEY_FIRST_GUEST_LOGIN) == 0) {
            // Storing 1 sends every later guest login through the interval check instead.
            PrefsUtil.putInt(getContext().getApplicationContext(), PayConstants.KEY_FIRST_GUEST_LOGIN,1);
            showGuestHintFragment();
        }else if(DialogManager.isIntervalElapsed(
                PrefsUtil.getLong(getContext().getApplicationContext(),PayConstants.KEY_LAST_SHOWTIME),
                System.currentTimeMillis())) {
            showGuestHintFragment();
        }else {
            // The guest request reaches the server only when no hint is due.
            showLoading();
            serverCallback.guestLogin();
        }
    }

    @Override
    public void onPasswordReset() {
        // After a successful reset the user is returned to the email login screen with a success
        // toast.
        hideLoading();
        showLoginFragment(LoginFragment.TYPE_LOGIN);
        DialogManager.showToast(getContext().getApplicationContext(), R.string.ujoy_string_modify_pwd_success);
    }

    @Override
    public void onCloseOrBack(boolean close) {
        // A back step passes leaveGuestHint true, so from here the guest hint screen also goes
        // home.
        if (close) {
            finishLogin();
        } else {
            handleCurrentFragment(true);
        }
    }

    @Override
    public void onRegister(String email, String pwd) {
        if (loading) return;
        AnalyticsManager.getInstance().logEvent("click_ujoygames_reg", null);
        showLoading();
        serverCallback.register(email, pwd, bindMode);
    }

    @Override
    public void onLoginSuccess(LoginResult loginResult) {
        hideLoading();
        // For mode 0 results the email is saved only when remember is set; otherwise an empty
        // string replaces any saved name.
        if (loginResult.getMode() == 0) {
            boolean remember = PrefsUtil.getBoolean(getContext().getApplicationContext(), PayConstants.KEY_IS_REMEMBER);
            PrefsUtil.putString(getContext().getApplicationContext(), PayConstants.KEY_ACCOUNT_NAME, remember ? loginResult.getEmail() : "");
        }
        // Either branch is followed by finishLogin, which reports a cancel only if LoginManager2
        // holds no logged-in account at that point.
        if (!bindMode) {
            LoginManager2.getInstance().handleLoginResult(loginResult, getContext(), false);
        } else {
            if (closeCallback != null) closeCallback.execute();
        }
        finishLogin();
    }

    @Override
    public void onLoginFail(int code, String message) {
        hideLoading();
        // A failure raised from the guest hint screen replaces that screen with home before the
        // error is shown.
        if(fragmentManager.findFragmentById(R.id.ujoy_fragment_login) != null
                && fragmentManager.findFragmentById(R.id.ujoy_fragment_login).getTag().equals(TAG_GUEST_HINT)) {
            showHomeFragment();
        }
        // These two codes also clear the stored account.
        if (code == ErrorMessages.ERROR_20004 || code == ErrorMessages.ERROR_20005) {
            LoginManager2.getInstance().clearAccount();
        }
        // Positive codes map to a local message; zero or negative codes show the message as
        // received.
        if (code > 0) {
            showError(ErrorMessages.getErrorMessage(code));
        } else {
            showError(message);
        }
    }

    @Override
    public void onGotoRegister() {
        showRegisterFragment();
    }

    @Override
    public void onForgotPassword() {
        showForgotFragment();
    }

    @Override
    public void onLogin(String email, String pwd) {
        if (loading) return;
        // Both fields must be non-empty; otherwise only a toast appears and loading stays off.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
            showLoading();
            serverCallback.login(bindMode, email, pwd);
        } else {
            DialogManager.showToast(
                    getContext().getApplicationContext(), R.string.ujoy_string_login_email_pwd_empty_hint);
        }
    }

    @Override
    public void onViewAgreement() {
        UjoyProtocolActivity.start(((Activity)getContext()), ApiUrls.getUserAgreementUrl());
    }

    @Override
    public void onResetPassword(String email, String pwd, String code) {
        if (loading) return;
        showLoading();
        serverCallback.resetPassword(email, pwd, code);
    }

    @Override
    public void onThirdPartyLogin(int loginType) {
        // The adapter forwards the third-party flow's loading, success and failure into this
        // view's own handlers, so those results follow the same path as email login.
        LoginManager2.getInstance().loginWithThirdParty(getContext(), loginType, false, new LoginView2() {

            @Override
            public void showLoading() {
                LoginView.this.showLoading();
            }

            @Override
            public void onLoginSuccess(LoginResult result) {
                LoginView.this.onLoginSuccess(result);
            }

            @Override
            public void onLoginFailure(int code, String message) {
                LoginView.this.onLoginFail(code, message);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hides the soft keyboard when a touch lands outside the focused EditText.
                Activity activity = (Activity) getContext();
                View v = activity.getCurrentFocus();
                // isOutsideEditText returns false unless the focus is an EditText, so v is only
                // used here when it is non-null.
                if (isOutsideEditText(v, ev)) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                v.getWindowToken(), 0);
                        v.clearFocus();
                        onWindowFocusChanged(true);
                    }
                }
                // The touch is always passed on, so hiding the keyboard never consumes it.
                return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The container is emptied first so the screen picked from actionType is not skipped by
        // showFragment's same-tag check.
        removeCurrentFragment();
        loadingLayout = findViewById(R.id.ujoy_loading_layout);
        initFragment();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setActionType(String type) {
        actionType = type;
    }

    public void setCloseCallback(Task2 closeCallback) {
        this.closeCallback = closeCallback;
    }

    /**
     * Compares the event coordinates with the view's position in its window. For an EditText at
     * (100, 200) sized 300 by 50, a touch at (450, 220) is outside because 450 > 400, while (250,
     * 230) is inside.
     */
    public boolean isOutsideEditText(View view, MotionEvent event) {
        if (view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left
                    + view.getWidth();
            return event.getX() < left || event.getX() > right
                    || event.getY() < top || event.getY() > bottom;
        }
        return false;
    }

    public final void finishLogin() {
        if (finished) {return;}
        DialogManager.dismiss(this);
        SdkState.setViewShown(false);
        ClickThrottle.clearRecords();
        // Set before the fragment is removed and callbacks run, so re-entry from those steps
        // returns early.
        finished = true;
        removeCurrentFragment();
        LoginResult result = LoginManager2.getInstance().getAccount();
        // A cancel is reported only when no logged-in account exists, so a login that stored an
        // account before reaching here reports no cancel.
        if (!(result != null && result.isLoggedIn())) {
            if (SdkState.getLoginCallback() != null) {
                SdkState.getLoginCallback().onLoginFail(getContext().getString(R.string.ujoy_string_user_cancel));
            }
        }
        // A later initFragment would build a fresh presenter, because it only creates one when
        // this is null.
        serverCallback = null;
    }

    public final void removeCurrentFragment() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.ujoy_fragment_login);
        if (null != fragment) {
            FragmentTransaction ts = fragmentManager.beginTransaction();
            ts.remove(fragment);
            ts.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    public final void initFragment() {
        // An existing presenter, such as one assigned through the public field, is kept.
        if (serverCallback == null) {
            serverCallback = new LoginPresenter(this);
        }
        switch (actionType) {
            case PayConstants.INTENT_ACTION_BIND:
                // Bind mode opens the login screen as TYPE_BIND, and register or forgot return to
                // it while bindMode stays set.
                bindMode = true;
                showLoginFragment(LoginFragment.TYPE_BIND);
                break;
            // Any other action type shows no screen.
            case PayConstants.INTENT_ACTION_LOGIN:
                showHomeFragment();
                break;
        }
    }

    public final void showHomeFragment() {
        LoginHomeFragment fragment = new LoginHomeFragment();
        fragment.setListener(this);
        showFragment(fragment, TAG_HOME);
    }

    public final void showGuestHintFragment() {
        GuestHintFragment fragment = new GuestHintFragment();
        fragment.setListener(this);
        showFragment(fragment, TAG_GUEST_HINT);
        // Recording the show time restarts the interval that onGuestLogin checks before showing
        // the hint again.
        PrefsUtil.putLong(
                getContext().getApplicationContext(),
                PayConstants.KEY_LAST_SHOWTIME,
                System.currentTimeMillis()
        );
    }

    public final void showLoginFragment(int mode) {
        BaseAccountFragment fragment = LoginFragment.newInstance(mode);
        fragment.setListener(this);
        showFragment(fragment, TAG_LOGIN);
    }

    public final void showRegisterFragment() {
        BaseAccountFragment fragment = new RegisterFragment();
        fragment.setListener(this);
        showFragment(fragment, TAG_REGIST);
    }

    public final void showForgotFragment() {
        BaseAccountFragment fragment = new ForgotPasswordFragment();
        fragment.setListener(this);
        showFragment(fragment, TAG_FORGOT);
    }

    @Override
    public void showLoading() {
        loading = true;
        // loadingLayout is looked up in onAttachedToWindow, so these two depend on the view having
        // been attached.
        loadingLayout.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading = false;
        loadingLayout.setVisibility(GONE);
    }

    public void handleBackPressed() {
        // Back is ignored during a request; passing false keeps the guest hint on screen.
        if(loading) return;
        handleCurrentFragment(false);
    }

    /**
     * Back navigation. Login goes home, or finishes in bind mode. Guest hint goes home only when
     * leaveGuestHint is true. Home finishes. Register and forgot return to login.
     */
    public final void handleCurrentFragment(boolean leaveGuestHint) {
        if (fragmentManager.findFragmentById(R.id.ujoy_fragment_login) != null) {
            String tag = fragmentManager.findFragmentById(R.id.ujoy_fragment_login).getTag();
            switch (tag) {
                case TAG_LOGIN:
                    if(bindMode) {
                        finishLogin();
                    }else {
                        showHomeFragment();
                    }
                    break;
                case TAG_GUEST_HINT:
                    if(leaveGuestHint) {
                        showHomeFragment();
                    }
                    break;
                case TAG_HOME:
                    finishLogin();
                    break;
                case TAG_REGIST:
                case TAG_FORGOT:
                    // Returns to the login screen in the same mode the flow started in.
                    showLoginFragment(bindMode ? LoginFragment.TYPE_BIND : LoginFragment.TYPE_LOGIN);
                    break;
            }
        }
    }

    public final void showError(String error) {
        // Messages are shown only while a login callback is registered; in bind mode the error is
        // inserted into the bind failure format string.
        if (SdkState.getLoginCallback() != null) {
            if (bindMode) {
                String backMessage = String.format(getContext().getString(R.string.ujoy_string_bind_fail), error);
                DialogManager.showMessage(getContext().getApplicationContext(), backMessage);
            } else {
                DialogManager.showMessage(getContext().getApplicationContext(), error);
            }
        }
    }
}
