/*
 * Email registration screen built on BaseAccountFragment. That base class supplies the email and
 * two password inputs, the title view, the listener and bindViews, and it handles shared clicks
 * first. The register button checks the email format, then the password format, then that both
 * passwords match, and stops at the first failure with a toast. Only when all three pass does it
 * call listener.onRegister. The agreement checkbox starts checked and enables or disables the
 * register button as it is toggled.
 */
package com.sylavik.games.sdk.account;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.DialogManager;

/**
 * @Description 注册界面
 */

public class RegisterFragment extends BaseAccountFragment {
	public TextView registerButton;

	@Override
	public void onClick(View v) {
		// The throttle runs before super.onClick, so a repeated click is skipped for the base
		// class's handling too.
		if (ClickThrottle.isRepeatClick(v.getId())) {
			return;
		}

		super.onClick(v);

		// Checked after the base class has had the click, so shared buttons still work when no
		// listener is set.
		if (listener == null)
			return;
		if (v.getId() == R.id.ujoy_regiter) {
			String email = emailInput.getText().toString().trim();
			String password = pwdInput.getText().toString().trim();

			// Example: a valid email and a valid password with a different confirmation passes
			// both format checks. It then reaches the mismatch toast, and onRegister is not
			// called.
			if (!DialogManager.isValidEmail(email)) {
				DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_email_format_err);
				return;
			}

			if (!DialogManager.isValidPassword(password)) {
				DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_pwd_format_err);
				return;
			}

			// The confirmation is trimmed like the password, so trailing spaces typed in either
			// field do not cause a mismatch.
			String passwordAgain = pwdAgainInput.getText().toString().trim();
			if (password.equals(passwordAgain)) {
				listener.onRegister(email, password);
			} else {
				DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_pwd_not_match);
			}
		}
		if( v.getId() == R.id.ujoy_protocol) {
			listener.onViewAgreement();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ujoy_fragment_register, container, false);
		// bindViews must run before titleView and the inputs are used, since those fields are set
		// from this root there.
		super.bindViews(root);

		root.findViewById(R.id.ujoy_regiter).setOnClickListener(this);

		titleView.setText(R.string.ujoy_string_register_account);
		ImageView backView = root.findViewById(R.id.ujoy_title_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		ImageView close = root.findViewById(R.id.ujoy_title_close);
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(this);
		
		CheckBox agree = root.findViewById(R.id.ujoy_login_agree);
		// An empty StateListDrawable removes the checkbox's default tick graphic. Its checked
		// state is still tracked.
		agree.setButtonDrawable(new StateListDrawable());
		TextView forgetHints = root.findViewById(R.id.ujoy_forget_hint);

		registerButton = root.findViewById(R.id.ujoy_regiter);
		registerButton.setOnClickListener(this);

		// Checked and enabled are set together so the button starts in step with the box. After
		// this, the listener keeps the two in step.
		agree.setChecked(true);
		registerButton.setEnabled(true);
		agree.setOnCheckedChangeListener((buttonView, isChecked) -> {
			registerButton.setEnabled(isChecked);
		});
		root.findViewById(R.id.ujoy_protocol).setOnClickListener(this);

		registerButton.setText(R.string.ujoy_string_regist);
		forgetHints.setText(R.string.ujoy_string_find_password_hint);
		return root;
	}
}
