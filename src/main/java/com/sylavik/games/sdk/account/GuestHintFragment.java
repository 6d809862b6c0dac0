/*
 * Shows a guest-login hint screen with a back button and a confirm button, and passes each press
 * to the LoginListener given through setListener. Both click handlers call that listener directly,
 * so it has to be set before the view can be clicked. ClickThrottle filters repeat clicks, keyed
 * on the pressed view's id.
 */
package com.sylavik.games.sdk.account;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.callback.UjoyCallbacks;
import com.sylavik.games.sdk.login2.ClickThrottle;

public class GuestHintFragment extends Fragment {

  public UjoyCallbacks.LoginListener listener;

  public void setListener(UjoyCallbacks.LoginListener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated with attachToRoot false because the fragment returns it and the
    // fragment manager attaches it to the container.
    View view = inflater.inflate(R.layout.ujoy_fragment_guest_hint, container, false);

    TextView btnBack = view.findViewById(R.id.ujoy_btn_left);
    View titleIcon = view.findViewById(R.id.ujoy_dialog_title_iv);
    // The icon is hidden and the text title is shown in its place.
    titleIcon.setVisibility(View.GONE);
    TextView titleText = view.findViewById(R.id.ujoy_dialog_title_tv);
    titleText.setVisibility(View.VISIBLE);

    TextView contentText = view.findViewById(R.id.ujoy_notice_content);
    btnBack.setText(R.string.ujoy_string_back);
    btnBack.setOnClickListener(v -> {
      if (ClickThrottle.isRepeatClick(v.getId())) {
        return;
      }
      // The back button calls onCloseOrBack with false.
      listener.onCloseOrBack(false);
    });
    TextView btnConfirm = view.findViewById(R.id.ujoy_btn_right);
    btnConfirm.setText(R.string.ujoy_string_confirm);
    btnConfirm.setOnClickListener(v -> {
      if (ClickThrottle.isRepeatClick(v.getId())) {
        return;
      }
      // Confirm hands control to the listener's guest-login path.
      this.listener.onGuestLogin();
    });
    contentText.setText(R.string.ujoy_string_guest_login_hint_content);
    titleText.setText(R.string.ujoy_string_guest_login_hint);
    btnBack.setVisibility(View.VISIBLE);
    return view;
  }
}
