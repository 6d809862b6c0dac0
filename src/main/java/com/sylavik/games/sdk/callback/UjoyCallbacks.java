package com.sylavik.games.sdk.callback;

import com.sylavik.games.sdk.bean.LoginResult;

/**
 * Groups the SDK's listener interfaces: LoginListener handles account and login events, and
 * ServerCallback handles the request lifecycle.
 */
public interface UjoyCallbacks {
    interface LoginListener {
        void onLogout();
        void onCodeReceived(int requestCode);
        void onLoginFail2(int requestCode, String msg);
        void onLoginSuccess2(LoginResult loginResult);
        void onShareInfo(String stringExtra, String stringExtra2);
        void onPayResult(String orderId, String token, String message);
        void onLoadingChanged(boolean isShow);
        void onCancel();
        void onRestoreAccount();
        void onGuestLogin();
        void onNetworkError();
        void onForgotPassword();
        /**
         * The email comes first, then the password.
         */
        void onRegister(String email, String pwd);
        void showLoading();
        void hideLoading();
    }

    interface ServerCallback {
        void onStart();
        void onRequest(String url, String method, String body);
        void onUpdate(String tag, String key, boolean isStart);
        /**
         * code is a String, not a numeric status.
         */
        void onResult(boolean success, String code, String msg);
    }
}
