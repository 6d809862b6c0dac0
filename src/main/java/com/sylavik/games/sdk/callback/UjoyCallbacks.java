package com.sylavik.games.sdk.callback;

import com.sylavik.games.sdk.bean.LoginResult;

/**
 * Groups the SDK's listener interfaces: LoginListener takes the login screens' actions and
 * results, and ServerCallback sends their requests.
 */
public interface UjoyCallbacks {
    interface LoginListener {
        void onViewAgreement();
        void onThirdPartyLogin(int loginType);
        void onLoginFail(int code, String msg);
        void onLoginSuccess(LoginResult loginResult);
        void onLogin(String email, String pwd);
        void onResetPassword(String email, String pwd, String code);
        /**
         * true closes the login screens, false steps back one screen.
         */
        void onCloseOrBack(boolean close);
        void onEmailLogin();
        void onPasswordReset();
        void onGuestLogin();
        void onGotoRegister();
        void onForgotPassword();
        /**
         * The email comes first, then the password.
         */
        void onRegister(String email, String pwd);
        void showLoading();
        void hideLoading();
    }

    interface ServerCallback {
        void guestLogin();
        void resetPassword(String email, String password, String code);
        void register(String email, String password, boolean binding);
        void login(boolean binding, String account, String password);
    }
}
