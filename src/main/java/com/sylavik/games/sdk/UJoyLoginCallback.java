/*
 * Listener for login, logout and bind results; failures carry an error message string.
 */
package com.sylavik.games.sdk;

import com.sylavik.games.sdk.bean.LoginResult;

public interface UJoyLoginCallback {

    void onLoginSuccess(LoginResult result);

    void onLoginFail(String err);

    void onLogoutSuccess();

    void onLogoutFail(String err);

    void onBindSuccess();
}
