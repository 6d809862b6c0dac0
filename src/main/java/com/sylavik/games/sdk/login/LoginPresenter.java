/*
 * Implements the server operations for the login screens: guest login, account login, registration
 * and password reset. Each one calls SdkApi and sends the outcome to the LoginListener passed to
 * the constructor. Login and registration succeed the same way: when binding is true, the entered
 * account is set on the result and bound through LoginManager2. Both then end in
 * dispatchLoginSuccess, and their failures go to dispatchLoginFailure with the code and the
 * throwable's message. Password reset reports through onPasswordReset, or hides loading and shows
 * an error.
 */
package com.sylavik.games.sdk.login;

import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.api.Callback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.UjoyCallbacks;
import com.sylavik.games.sdk.login2.ErrorMessages;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.util.PasswordUtil;

import java.util.HashMap;

public class LoginPresenter implements UjoyCallbacks.ServerCallback {
  public final UjoyCallbacks.LoginListener view;

  public LoginPresenter(UjoyCallbacks.LoginListener view) {
    this.view = view;
  }

  @Override
  public void guestLogin() {
    // Guest login. A failure passes the code and the throwable's message.
    SdkApi.guestLogin(new Callback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult result) {
        dispatchLoginSuccess(result);
      }

      @Override
      public void onFailure(Throwable t, int code) {
        // Throwable.getMessage can return null, so the listener may receive a null message.
        dispatchLoginFailure(code, t.getMessage());
      }
    });
  }

  @Override
  public void login(boolean binding, String account, String password) {
    // The call passes a fixed 0 along with the binding flag and the credentials.
    SdkApi.login(binding, 0, account, password, new Callback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult result) {
        // The account is attached to the result and bound only when binding is true. Otherwise
        // the result is dispatched unbound.
        if (binding) {
          // setIdByMode stores the entered account on the result before bindAccount receives it.
          result.setIdByMode(account);
          LoginManager2.getInstance().bindAccount(result);
        }
        dispatchLoginSuccess(result);
      }

      @Override
      public void onFailure(Throwable t, int code) {
        dispatchLoginFailure(code, t.getMessage());
      }
    });
  }

  @Override
  public void register(String account, String password, boolean binding) {
    SdkApi.register(binding, account, password, new Callback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult result) {
        // Only registrations that bind a guest are bound to the account before dispatch.
        if (binding) {
          result.setIdByMode(account);
          LoginManager2.getInstance().bindAccount(result);
        }
        dispatchLoginSuccess(result);
      }

      @Override
      public void onFailure(Throwable t, int code) {
        dispatchLoginFailure(code, t.getMessage());
      }
    });
  }

  @Override
  public void resetPassword(String email, String pwdNew, String code) {
    // The new password is encrypted with PasswordUtil.encrypt before sending. The email and
    // captcha are sent as given, and gameId comes from the SDK config.
    HashMap<String, String> params = new HashMap<>();
    params.put("email", email);
    params.put("password", PasswordUtil.encrypt(pwdNew));
    params.put("captcha", code);
    params.put("gameId", SdkState.getSdkConfig().gameId);
    SdkApi.postSimpleRequest(ApiUrls.getForgetUrl(), params, new Callback<String>() {
      @Override
      public void onSuccess(String result) {
        // The response body is not used. Success only tells the view that the reset happened.
        view.onPasswordReset();
      }

      @Override
      public void onFailure(Throwable t, int code) {
        view.hideLoading();
        // The error shows only the message for the code, with no prefix.
        DialogManager.showError(SdkState.getAppContext(), ErrorMessages.getErrorMessage(code));
      }
    });
  }

  /**
   * Every login, registration and guest-login success reaches the view through this single method.
   */
  public final void dispatchLoginSuccess(LoginResult result) {
    view.onLoginSuccess(result);
  }

  /**
   * Every failure path passes the server code and a message that may be null.
   */
  public final void dispatchLoginFailure(int code, String msg) {
    view.onLoginFail(code, msg);
  }
}
