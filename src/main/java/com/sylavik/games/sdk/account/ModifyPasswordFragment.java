/*
 * Provides a form with old, new and confirm password fields and changes the password through
 * SdkApi.changePassword. A finish click passes through three checks in order: no field empty, new
 * equals confirm, and the new password has a valid format. Each check shows its own message and
 * stops at the first failure. The ThirdPartyCallback is told to show loading before the request
 * and to hide it on both success and failure. The fields are only assigned in onViewCreated, so
 * onClick and modifyPassword depend on the view having been created.
 */
package com.sylavik.games.sdk.account;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.Callback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.callback.ThirdPartyCallback;
import com.sylavik.games.sdk.login2.AccountAction;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.ErrorMessages;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.DialogManager;

public class ModifyPasswordFragment extends Fragment implements View.OnClickListener {

  public EditText oldPassword;
  public EditText newPassword;
  public EditText confirmPassword;
  public ThirdPartyCallback listener;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.ujoy_fragment_modify_password, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView smallTitle = view.findViewById(R.id.ujoy_small_title);
    smallTitle.setText(R.string.ujoy_string_modify_pwd);
    // The fragment itself is the click listener, and onClick picks the action by view id.
    view.findViewById(R.id.ujoy_finish).setOnClickListener(this);

    confirmPassword = view.findViewById(R.id.ujoy_modify_pwd_again);
    // Each password field is given Typeface.DEFAULT, overriding whatever typeface the layout gives
    // it.
    confirmPassword.setTypeface(Typeface.DEFAULT);
    newPassword = view.findViewById(R.id.ujoy_modify_new);
    newPassword.setTypeface(Typeface.DEFAULT);
    oldPassword = view.findViewById(R.id.ujoy_modify_old);
    oldPassword.setTypeface(Typeface.DEFAULT);
  }

  @Override
  public void onActivityCreated(Bundle saveInstanceState) {
    super.onActivityCreated(saveInstanceState);
  }

  public void setListener(ThirdPartyCallback listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // The throttle runs before the id check, so every click on this listener is filtered.
    if (ClickThrottle.isRepeatClick(id)) {
      return;
    }

    if (id == R.id.ujoy_finish) {
      // All three fields are checked trimmed. If any one is empty, a single shared message is
      // shown.
      if (newPassword.getText().toString().trim().isEmpty()
          || oldPassword.getText().toString().trim().isEmpty()
          || confirmPassword.getText().toString().trim().isEmpty()) {
        DialogManager.showMessage(SdkState.getAppContext(), R.string.ujoy_string_modify_password_err);
        return;
      }
      // Both sides are compared after trimming, so "abc1 " and "abc1" count as a match.
      if (!newPassword.getText().toString().trim()
          .equals(confirmPassword.getText().toString().trim())) {
        DialogManager.showMessage(SdkState.getAppContext(), R.string.ujoy_string_pwd_not_match);
        return;
      }
      // The format rule lives in DialogManager.isValidPassword and is applied only to the new
      // password. By this point the confirm field equals it.
      if (!DialogManager.isValidPassword(newPassword.getText().toString().trim())) {
        DialogManager.showMessage(SdkState.getAppContext(), R.string.ujoy_string_pwd_format_err);
        return;
      }
      modifyPassword();
    }
  }

  public final void modifyPassword() {
    listener.onAction(AccountAction.SHOW_LOADING);
    // The trimmed values are sent, the same ones that were validated.
    SdkApi.changePassword(oldPassword.getText().toString().trim(),
        newPassword.getText().toString().trim(), new Callback<String>() {
          @Override
          public void onSuccess(String result) {
            // Loading is hidden before the success message and navigation.
            listener.onAction(AccountAction.HIDE_LOADING);
            DialogManager.showMessage(SdkState.getAppContext(), R.string.ujoy_string_modify_pwd_success);
            listener.onAction(AccountAction.BACK_HOME);
            // The fields are cleared after BACK_HOME, so the form is empty if it is shown again.
            oldPassword.setText("");
            newPassword.setText("");
            confirmPassword.setText("");
          }

          @Override
          public void onFailure(Throwable t, int code) {
            listener.onAction(AccountAction.HIDE_LOADING);
            DialogManager.showError(SdkState.getAppContext(),
                SdkState.getAppContext().getString(R.string.ujoy_string_modify_fail)
                + "(" + ErrorMessages.getErrorMessage(code) + ")");
          }
        });
  }
}
