/*
 * Process-wide singleton that keeps the signed-in account in memory and in preferences, and drives
 * third-party login, binding and sharing through one replaceable LoginPlatform delegate. A server
 * login result goes through handleLoginResult, which stores it and logs analytics. It then either
 * asks the user to restore an account marked for deletion or goes straight to completeLogin, which
 * notifies SdkState's login callback and starts the pay flow. The delegate may be used only after
 * prepareThirdPartyLogin returns false; that method checks the network and SDK availability and
 * swaps the delegate when the login type changes. The host must forward activity results to
 * onActivityResult so that the delegate receives the platform's responses.
 */
package com.sylavik.games.sdk.login2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.analytics.EventReporter;
import com.sylavik.games.sdk.api.Callback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.billing.BillingFactory;
import com.sylavik.games.sdk.billing.LoginPlatform;
import com.sylavik.games.sdk.billing.OrderCallback;
import com.sylavik.games.sdk.dialog.HintDialog;
import com.sylavik.games.sdk.login.LoginView2;
import com.sylavik.games.sdk.util.AppInstallChecker;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.util.MainThread;
import com.sylavik.games.sdk.util.PrefsUtil;
import com.sylavik.games.sdk.util.SdkLogger;

import java.util.HashMap;
import java.util.Map;

public class LoginManager2 {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static LoginManager2 instance;
    /**
     * Null until it is loaded from the cache or saved, and again after clearAccount.
     */
    public LoginResult account;
    /**
     * Set by prepareThirdPartyLogin for the current login type; cleared by
     * releaseThirdPartyDelegate or when the type's SDK is unavailable.
     */
    public LoginPlatform thirdPartyDelegate;


    public static LoginManager2 getInstance() {
        // Creation runs under the class lock, so concurrent first calls produce one instance.
        synchronized (LoginManager2.class) {
            if (instance == null) {
                instance = new LoginManager2();
            }
        }
        return instance;
    }

    /**
     * Load account từ cache vào memory.
     */
    public void loadCachedAccount(Context context) {
        // A null context is rejected with an exception instead of leaving the account unset.
        if (context == null) {
            throw new IllegalArgumentException("Context is null, can't get any data from cache.");
        }
        // The cache is read only when nothing is in memory, so an in-memory account wins; the
        // empty string written by clearAccount counts as no account.
        if (account == null) {
            String cached = PrefsUtil.getString(context, PayConstants.ACCOUNT_USER);
            if (!TextUtils.isEmpty(cached)) {
                LoginResult result = new LoginResult();
                result.fromJsonString(cached);
                account = result;
            }
        }
    }

    /** Trả về LoginResult hiện tại (null nếu chưa login / đã logout). */
    public LoginResult getAccount() {
        return account;
    }

    /** Lưu account vào memory + cache. */
    public final void saveAccount(LoginResult result) {
        // A null result clears only the in-memory copy; the cached JSON stays as it is.
        this.account = result;
        if (this.account != null) {
            PrefsUtil.putString(SdkState.getAppContext(), PayConstants.ACCOUNT_USER, this.account.toJsonString());
        }
    }

    /** Xoá account trong memory + cache. */
    public void clearAccount() {
        this.account = null;
        // An empty string is stored rather than the key removed, and loadCachedAccount treats it
        // as no account.
        PrefsUtil.putString(SdkState.getAppContext(), PayConstants.ACCOUNT_USER, "");
    }


    public void handleLoginResult(final LoginResult result, final Context context, boolean isAutoLogin) {
        // Runs before the null check, so the queue number is reset even for a null result.
        SdkState.setQueueNumber(-1);
        // The result is stored before the analytics and the restore prompt, so it stays saved even
        // if the user later cancels the restore.
        saveAccount(result);
        if (result == null) {
            return;
        }

        // Analytics
        if (result.getIsNew() == 1) {
            EventReporter.getInstance().logEvent("account_create", context);
            AnalyticsManager.getInstance().logEvent("new_complete", null);
        } else {
            EventReporter.getInstance().logEvent("account_login", context);
        }

        Map<String, Object> params = new HashMap<>();
        // Auto-logins report "auto"; an unknown mode yields an empty name.
        String loginType = isAutoLogin ? "auto" : getLoginTypeName(result.getMode());
        params.put("ujoy_login_type", loginType);
        AnalyticsManager.getInstance().logEvent("join_complete", params);

        // Phục hồi tài khoản nếu đang ở trạng thái bị xoá (status=2)
        if (result.getStatus() == 2) {
            SdkState.setViewShown(true);
            // The absolute gap between destroyTime and time is treated as seconds and split into
            // days, hours and minutes, with leftover seconds dropped. Example: 90061 gives 1 day,
            // 1 hour (3661 / 3600) and 1 minute (61 / 60).
            int totalSeconds = (int) Math.abs(result.getDestroyTime() - result.getTime().longValue());
            int days = totalSeconds / (24 * 3600);
            int hours = (totalSeconds % (24 * 3600)) / 3600;
            int minutes = (totalSeconds % 3600) / 60;

            // A zero part becomes an empty string, so 3600 fills only the hour slot of the hint.
            String dayStr = days > 0 ? context.getResources().getQuantityString(R.plurals.ujoy_day, days, days) : "";
            String hourStr = hours > 0 ? context.getResources().getQuantityString(R.plurals.ujoy_hour, hours, hours) : "";
            String minuteStr = minutes > 0 ? context.getResources().getQuantityString(R.plurals.ujoy_minute, minutes, minutes) : "";
            String message = String.format(context.getString(R.string.ujoy_string_restore_hint), dayStr, hourStr, minuteStr);

            HintDialog dialog = new HintDialog(context, HintDialog.TYPE_ACCOUNT_RESTORE, message, new HintDialog.HintListener() {
                @Override
                public void onConfirm() {
                    // Confirming asks the server to restore the account and completes the login
                    // only after that call succeeds.
                    restoreAndLogin(result, context);
                }

                @Override
                public void onCancel() {
                    if (SdkState.getLoginCallback() != null) {
                        // Cancelling reports a failure, but the account saved above is not cleared
                        // here.
                        SdkState.getLoginCallback().onLoginFail(context.getString(R.string.ujoy_string_cancel));
                    }
                }
            });
            // The dialog covers the whole content view; the cast requires the context to be an
            // Activity.
            ((Activity) context).addContentView(dialog, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            completeLogin(result, context);
        }
    }

    public final void restoreAndLogin(final LoginResult result, final Context context) {
        // On success the login completes as normal; on failure the cause's message goes to the
        // login callback and completeLogin is not run.
        SdkApi.destroyAccount("0", new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                completeLogin(result, context);
            }

            @Override
            public void onFailure(Throwable cause, int errorCode) {
                if (SdkState.getLoginCallback() != null) {
                    SdkState.getLoginCallback().onLoginFail(cause.getMessage());
                }
            }
        });
    }

    /**
     * The toast uses the application context, not the passed one; PayManager runs only after the
     * login callback.
     */
    public final void completeLogin(LoginResult result, Context context) {
        // Clears the view flag that the restore prompt set.
        SdkState.setViewShown(false);
        DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_login_success);
        if (SdkState.getLoginCallback() != null) {
            SdkState.getLoginCallback().onLoginSuccess(result);
        }
        PayManager.getInstance().startPayFlow(context);
    }


    /**
     * Replaces the stored account with the bound result and reports a bind rather than a login: it
     * shows no login toast, logs no analytics and does not start the pay flow.
     */
    public void bindAccount(LoginResult result) {
        saveAccount(result);
        DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_bindsuccess);
        if (SdkState.getLoginCallback() != null) {
            SdkState.getLoginCallback().onBindSuccess();
        }
    }

    public void logout() {
        // The cache is cleared only when an account is in memory, but the logout callback runs in
        // every case.
        if (account != null) {
            clearAccount();
        }
        if (SdkState.getLoginCallback() != null) {
            SdkState.getLoginCallback().onLogoutSuccess();
        }
    }


    /**
     * Returns true when the login must stop, after the user has already been told why; returns
     * false when thirdPartyDelegate is ready for loginType. Example: a Google delegate followed by
     * a Facebook request fails isSupported, is released, and a Facebook delegate is created.
     */
    public final boolean prepareThirdPartyLogin(int loginType) {
        if (!AppInstallChecker.isNetworkAvailable(SdkState.getAppContext())) {
            DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_http_exception);
            // With no network the current delegate is left in place.
            return true;
        }

        if (!BillingFactory.isSdkAvailable(loginType)) {
            thirdPartyDelegate = null;
            SdkLogger.log("doThirdSdkLogin, the third login sdk is not exist. ");
            DialogManager.showMessage(SdkState.getAppContext(), getLoginTypeName(loginType) + " is not supported");
            return true;
        }

        // A delegate that already supports the type is kept, along with its callback state.
        if (thirdPartyDelegate != null && !thirdPartyDelegate.isSupported(loginType)) {
            releaseThirdPartyDelegate();
        }
        if (thirdPartyDelegate == null) {
            thirdPartyDelegate = BillingFactory.createLoginPlatform(loginType);
        }
        // The factory may return null even though the SDK reported itself available; this case is
        // handled like an unsupported type.
        if (thirdPartyDelegate == null) {
            SdkLogger.log("doThirdSdkLogin, fail to create third sdk delegate object.");
            DialogManager.showMessage(SdkState.getAppContext(), getLoginTypeName(loginType) + " is not supported");
            return true;
        }

        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a delegate the result is ignored.
        if (thirdPartyDelegate != null) {
            thirdPartyDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * For binding, a platform that already has an id on the stored account is refused. Otherwise
     * the platform login runs, and its id and token are sent to the server. The server result is
     * stored here only when binding; a plain login hands it to the listener without saving it in
     * this method.
     */
    public void loginWithThirdParty(final Context context, final int loginType, final boolean isBinding, final LoginView2 listener) {

        if (prepareThirdPartyLogin(loginType)) {
            return;
        }

        if (isBinding) {
            if (thirdPartyDelegate.isLoggedIn()) {
                DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_user_has_bound);
                return;
            }
        } else {
            if (loginType == PayConstants.TYPE_NAVER) {
                AnalyticsManager.getInstance().logEvent("click_naver", null);
            } else if (loginType == PayConstants.TYPE_GOOGLE) {
                AnalyticsManager.getInstance().logEvent("click_google", null);
            } else if (loginType == PayConstants.TYPE_FACEBOOK) {
                AnalyticsManager.getInstance().logEvent("click_facebook", null);
            }
        }

        // The loading state starts before the platform login; hiding it is not handled in this
        // method.
        listener.showLoading();
        thirdPartyDelegate.login(context, new OrderCallback() {
            @Override
            public void onSuccess(final String platformId, final String token) {
                SdkApi.login(isBinding, loginType, platformId, token, new Callback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult result) {
                        if (isBinding) {
                            // The platform id is set on the result before bindAccount stores it.
                            result.setIdByMode(platformId);
                            bindAccount(result);
                        }
                        listener.onLoginSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable cause, int errorCode) {
                        listener.onLoginFailure(errorCode, cause.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode, final String message) {
                // Platform failures are posted to the main thread, while the server callbacks
                // above call the listener directly.
                MainThread.post(() -> listener.onLoginFailure(errorCode, message));
            }
        });
    }


    public void share(Activity activity, String imgPath, UjoyShareCallback callback) {
        // Sharing always uses the Facebook delegate, which replaces any other delegate in use.
        if (prepareThirdPartyLogin(PayConstants.TYPE_FACEBOOK)) {
            return;
        }
        // Reached only after prepareThirdPartyLogin returned false, so the delegate is non-null
        // and handles Facebook.
        thirdPartyDelegate.share(activity, imgPath, callback);
    }

    public void releaseThirdPartyDelegate() {
        // Does nothing when no delegate is held.
        if (thirdPartyDelegate != null) {
            thirdPartyDelegate.destroy();
            thirdPartyDelegate = null;
        }
    }


    public final String getLoginTypeName(int loginType) {
        switch (loginType) {
            // 0 names the SDK's own account type; any unlisted type returns an empty name, so the
            // unsupported message then begins with " is not supported".
            case 0: return "UjoyGames";
            case PayConstants.TYPE_GUEST: return "Guest";
            case PayConstants.TYPE_FACEBOOK: return "Facebook";
            case PayConstants.TYPE_GOOGLE: return "Google";
            case PayConstants.TYPE_NAVER: return "Naver";
            default: return "";
        }
    }
}
