/*
 * Lets the user enter a new nickname and submit it through SdkApi.userInfo. On success, the cached
 * account in LoginManager2 takes the nickname the server returns, the input is cleared, a success
 * message is shown, and the ThirdPartyCallback is told to go back home. On failure, the callback
 * is asked to hide loading and an error with the code's message is shown. nicknameInput is only
 * assigned in onViewCreated, so submitNickname relies on the view having been created.
 */
package com.sylavik.games.sdk.account;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.Callback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.callback.ThirdPartyCallback;
import com.sylavik.games.sdk.data.UserProfile;
import com.sylavik.games.sdk.login2.AccountAction;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.ErrorMessages;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.DialogManager;

public class ModifyNicknameFragment extends Fragment {

  public ThirdPartyCallback listener;
  public EditText nicknameInput;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.ujoy_fragment_modify_nickname, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView smallTitle = view.findViewById(R.id.ujoy_small_title);
    smallTitle.setText(R.string.ujoy_string_modify_nickname);
    // The finish button goes through ClickThrottle so quick repeat taps on the same id are
    // ignored.
    view.findViewById(R.id.ujoy_finish).setOnClickListener((v) -> {
      if (ClickThrottle.isRepeatClick(v.getId())) {
        return;
      }
      submitNickname();
    });
    // The field is assigned after the listener is set, but clicks can only arrive after
    // onViewCreated returns, so it is set by then.
    nicknameInput = view.findViewById(R.id.ujoy_new_nickname);
  }

  @Override
  public void onActivityCreated(Bundle saveInstanceState) {
    super.onActivityCreated(saveInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  public void setListener(ThirdPartyCallback listener) {
    this.listener = listener;
  }

  public final void submitNickname() {
    // The text is trimmed first, so input made only of spaces becomes empty and is rejected below
    // without a request.
    String nicknameNew = nicknameInput.getText().toString().trim();
    if (TextUtils.isEmpty(nicknameNew)) {
      DialogManager.showMessage(SdkState.getAppContext(), R.string.ujoy_string_empty_nickname_err);
      return;
    }
    // The call passes true and an empty string along with the new nickname.
    SdkApi.userInfo(true, nicknameNew, "", new Callback<UserProfile>() {
      @Override
      public void onSuccess(UserProfile result) {
        // The cached nickname is overwritten only when the server returns a non-empty one.
        // Otherwise the old value stays, though the success message is still shown.
        if (!TextUtils.isEmpty(result.nickname)) {
          LoginManager2.getInstance().getAccount().setNickname(result.nickname);
        }
        nicknameInput.setText("");
        DialogManager.showMessage(SdkState.getAppContext(), R.string.ujoy_string_modify_success);
        listener.onAction(AccountAction.BACK_HOME);
      }

      @Override
      public void onFailure(Throwable t, int code) {
        listener.onAction(AccountAction.HIDE_LOADING);
        // The error text is the fail string followed by the code's message in parentheses, for
        // example "<fail text>(<message for code>)".
        DialogManager.showError(SdkState.getAppContext(),
            SdkState.getAppContext().getString(R.string.ujoy_string_modify_fail)
            + "(" + ErrorMessages.getErrorMessage(code) + ")");
      }
    });
  }
}
