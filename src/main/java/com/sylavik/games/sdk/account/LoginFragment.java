/*
 * Shows the email and password form in one of two modes chosen by the type argument. Login mode
 * has back, forgot password, remember-me and a prefilled remembered email; bind mode hides those
 * and uses bind labels. Taps on login, forgot password and register are forwarded to the
 * LoginListener, the eye icon toggles password visibility locally, and close and back go to the
 * base class first.
 */
package com.sylavik.games.sdk.account;

import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.PayConstants;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.PrefsUtil;

/**
 * Login首页相关
 *
 */
public class LoginFragment extends BaseAccountFragment {

    public boolean pwdVisible = false;
    public ImageView pwdEyeIcon;

    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_BIND = 1;

    /**
     * The type is stored in the arguments because onCreateView reads it from there; an instance
     * built without this factory has no arguments to read.
     */
    public static LoginFragment newInstance(int type) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Close and back are handled by the base class before the null check below, and that
        // method checks the listener itself.
        super.onClick(v);
        int id = v.getId();
        if(listener==null){
            return ;
        }
        if (id == R.id.ujoy_login) {
            // Login, forgot password and register are throttled per id; the eye toggle below is
            // not, so every quick tap flips it.
            if (ClickThrottle.isRepeatClick(id)) {
                return;
            }
            listener.onLogin(emailInput.getText().toString().trim(),
                    pwdInput.getText().toString().trim());
        }
        if (id == R.id.ujoy_forget_pwd) {
            if (ClickThrottle.isRepeatClick(id)) {
                return;
            }
            listener.onForgotPassword();
        }
        if (id == R.id.ujoy_goto_register) {
            if (ClickThrottle.isRepeatClick(id)) {
                return;
            }
            listener.onGotoRegister();
        }
        if (id == R.id.ujoy_pwd_eye) {
            if(!pwdVisible){
                // 显示密码
                pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwdEyeIcon.setImageResource(R.drawable.ujoy_icon_eye_open);
                pwdVisible=true;
            }else{
                // 隐藏密码
                pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwdEyeIcon.setImageResource(R.drawable.ujoy_icon_eye_close);
                // Switching back to a password input type can change the font, so the default
                // typeface is set again, as onCreateView does.
                pwdInput.setTypeface(Typeface.DEFAULT);
                pwdVisible=false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ujoy_fragment_login,
                container, false);

        super.bindViews(view);

        CheckBox rememberCb = view.findViewById(R.id.ujoy_login_remember);

        pwdEyeIcon = view.findViewById(R.id.ujoy_pwd_eye);
        pwdEyeIcon.setOnClickListener(this);

        // An empty StateListDrawable removes the checkbox's own check mark.
        rememberCb.setButtonDrawable(new StateListDrawable());
        boolean remember = PrefsUtil.getBoolean(SdkState.getAppContext(), PayConstants.KEY_IS_REMEMBER);
        // The saved state is applied before the listener is attached, so restoring it does not
        // write the preference back.
        rememberCb.setChecked(remember);

        // Every toggle is saved at once, even before any login happens.
        rememberCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PrefsUtil.putBoolean(SdkState.getAppContext(), PayConstants.KEY_IS_REMEMBER, isChecked);
        });

        // Types other than TYPE_LOGIN and TYPE_BIND match neither branch below and keep the
        // layout's own texts and visibility.
        int type = getArguments().getInt("type");

        TextView forgetTx = view.findViewById(R.id.ujoy_forget_pwd);

        view.findViewById(R.id.ujoy_title_close).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ujoy_title_close).setOnClickListener(this);
        view.findViewById(R.id.ujoy_title_back).setOnClickListener(this);

        TextView loginButton = view.findViewById(R.id.ujoy_login);
        TextView registTx = view.findViewById(R.id.ujoy_goto_register);
        TextView rememberTx=view.findViewById(R.id.ujoy_remember_tv);

        if (type == TYPE_BIND) {
            view.findViewById(R.id.ujoy_title_back).setVisibility(View.GONE);
            loginButton.setText(R.string.ujoy_string_usermanger_bind);
            forgetTx.setVisibility(View.GONE);
            registTx.setText(R.string.ujoy_string_regist_bind);
            rememberCb.setVisibility(View.GONE);
            rememberTx.setVisibility(View.GONE);
        }else if(type==TYPE_LOGIN){
            registTx.setText(R.string.ujoy_string_regist);
            view.findViewById(R.id.ujoy_title_back).setVisibility(View.VISIBLE);
            loginButton.setText(R.string.ujoy_string_login);
            forgetTx.setVisibility(View.VISIBLE);
            rememberCb.setVisibility(View.VISIBLE);
            rememberTx.setVisibility(View.VISIBLE);

            //回显登陆邮箱
            String account = PrefsUtil.getString(SdkState.getAppContext(), PayConstants.KEY_ACCOUNT_NAME);
            // The saved email is prefilled only in login mode, only when remember-me is checked
            // and a non-empty name is stored.
            if (!TextUtils.isEmpty(account) && rememberCb.isChecked()) {
                emailInput.setText(account);
            }
        }

        loginButton.setOnClickListener(this);
        view.findViewById(R.id.ujoy_forget_pwd).setOnClickListener(this);
        registTx.setOnClickListener(this);

        // The password starts hidden with the closed eye icon, matching pwdVisible being false.
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdInput.setTypeface(Typeface.DEFAULT);
        pwdEyeIcon.setImageResource(R.drawable.ujoy_icon_eye_close);

        return view;
    }
}
