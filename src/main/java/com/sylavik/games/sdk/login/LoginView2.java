/*
 * Declares loading, login success and login failure callbacks for login screens.
 */
package com.sylavik.games.sdk.login;

import com.sylavik.games.sdk.bean.LoginResult;

public interface LoginView2 {
  void showLoading();

  void onLoginSuccess(LoginResult result);

  void onLoginFailure(int code, String message);
}
