/*
 * Runs password reset in two steps on one screen, switched by codeStep. In the code step the user
 * asks for an email code and then submits email plus code for checking. Asking for a code
 * validates the email, sends email, locale and game id, and starts a 30 second countdown. A
 * successful check swaps to the new password step, where the two passwords must match and pass the
 * format check before listener.onResetPassword receives email, new password and the checked code.
 * Back in the password step returns to the code step; other back and close taps fall through to
 * the base class.
 */
package com.sylavik.games.sdk.account;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.api.Callback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.ErrorMessages;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.AppInstallChecker;
import com.sylavik.games.sdk.util.DialogManager;

import java.util.HashMap;

/**
 * 忘记密码相页面
 *
 */
public class ForgotPasswordFragment extends BaseAccountFragment {
    /**
     * Kept so showNewPasswordStep can find the password fields after the stub has been inflated.
     */
    public View rootView;

    public EditText codeInput;
    public TextView getCodeButton;
    public CountDownTimer codeTimer;
    public TextView continueButton;
    public TextView hintAfter;
    public RelativeLayout sendCodeLayout;
    public ViewStub forgetPwdStub;
    /**
     * True while email and code are shown, false on the new password step; set only by
     * showCaptchaStep and showNewPasswordStep.
     */
    public boolean codeStep;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // When ClickThrottle flags this id as a repeat click, the tap is ignored entirely, close
        // and back included.
        if(ClickThrottle.isRepeatClick(id)){
            return;
        }

        if(v.getId()==R.id.ujoy_title_back){
            // In the password step, back switches to the code step and returns early, so the base
            // class never reports back to the listener.
            if(!codeStep){
                showCaptchaStep();
                return;
            }
        }

        // Without a listener neither request can report loading or results, so nothing below runs,
        // not even the base class close and back handling.
        if(listener==null){
            return ;
        }
        if (id == R.id.ujoy_getcode){
            // 验证码获取需要校验邮箱格式
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            String email = emailInput.getText().toString().trim();
            if (!DialogManager.isValidEmail(email)) {
                DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_email_format_err);
            } else {
                // The button stays disabled until the request fails or the countdown started on
                // success finishes.
                getCodeButton.setEnabled(false);
                listener.showLoading();
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("email", email);
                paramsMap.put("locale", AppInstallChecker.getLocale());
                paramsMap.put("gameId",SdkState.getSdkConfig().gameId);
                SdkApi.postSimpleRequest(ApiUrls.getForgetMailUrl(), paramsMap, new Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        listener.hideLoading();
                        // The hint re-reads the email field when the reply arrives, so an edit
                        // made while the request ran is what gets masked here.
                        hintAfter.setText(DialogManager.maskEmail(emailInput.getText().toString().trim()) + "\n" + SdkState.getAppContext().getString(R.string.ujoy_string_verify_email_hint));
                        hintAfter.setVisibility(View.VISIBLE);
                        startCountdown();
                        DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_email_code_send_success);
                    }

                    @Override
                    public void onFailure(Throwable throwable, int code) {
                        listener.hideLoading();
                        getCodeButton.setEnabled(true);
                        DialogManager.showMessage(SdkState.getAppContext(), ErrorMessages.getErrorMessage(code));
                    }
                });
            }

        }

        if (id == R.id.ujoy_continue){
            if(codeStep){
                String email = emailInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                // Emptiness of the email is checked before the code; the email format is not
                // checked again at this step.
                if(email.isEmpty()){
                    DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_account_hint);
                }else if(code.isEmpty()){
                    DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_input_verification_code_hint);
                }else{
                    listener.showLoading();
                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("email", email);
                    paramsMap.put("captcha",code);
                    SdkApi.postSimpleRequest(ApiUrls.getForgetCheckUrl(), paramsMap, new Callback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            listener.hideLoading();
                            showNewPasswordStep();
                        }

                        @Override
                        public void onFailure(Throwable throwable, int code) {
                            listener.hideLoading();
                            DialogManager.showMessage(SdkState.getAppContext(), ErrorMessages.getErrorMessage(code));
                        }
                    });
                }
            }else{
                String password = pwdInput.getText().toString().trim();
                String passwordAgain = pwdAgainInput.getText().toString().trim();

                // Both entries are trimmed before comparing, and a mismatch is reported before the
                // format rule, so only one toast shows per tap.
                if(!password.equals(passwordAgain)){
                    DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_pwd_not_match);
                    return;
                }
                if(!DialogManager.isValidPassword(password)){
                    DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_pwd_format_err);
                    return;
                }
                // No request is made here; the email, the new password and the code that passed
                // the check are handed to the listener to finish the reset.
                listener.onResetPassword(emailInput.getText().toString().trim(), password,codeInput.getText().toString().trim());
            }
        }
        // Reached for close, for back in the code step, and after the branches above; the base
        // class acts only on the close and back ids.
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ujoy_fragment_forgot,
                container, false);

        super.bindViews(view);
        rootView = view;

        continueButton = view.findViewById(R.id.ujoy_continue);
        continueButton.setOnClickListener(this);
        hintAfter = view.findViewById(R.id.ujoy_forget_hint_after);
        hintAfter.setVisibility(View.GONE);
        // Setting this stub visible the first time inflates its layout, which is why the password
        // fields are looked up again in showNewPasswordStep.
        forgetPwdStub = view.findViewById(R.id.ujoy_forget_pwd_rl);
        sendCodeLayout = view.findViewById(R.id.ujoy_send_code_rl);
        ImageView backBtn = view.findViewById(R.id.ujoy_title_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        ImageView closeBtn = view.findViewById(R.id.ujoy_title_close);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(this);
        codeInput = view.findViewById(R.id.ujoy_verification_code);
        codeInput.setOnClickListener(this);
        getCodeButton = view.findViewById(R.id.ujoy_getcode);
        getCodeButton.setOnClickListener(this);

        sendCodeLayout.setVisibility(View.VISIBLE);

        // Starts on the code step, which also hides the stub and sets the title and button text.
        showCaptchaStep();

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks from writing to the button after the fragment is destroyed.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 30秒倒计时，结束后恢复获取验证码按钮
     */
    public final void startCountdown() {
        // A running countdown is cancelled first so two timers never write the button text at
        // once.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        codeTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 12,400 ms left shows as "12".
                long seconds = millisUntilFinished / 1000;
                getCodeButton.setText(seconds + "");
            }

            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.ujoy_string_get_verification_code);
            }
        };
        codeTimer.start();
    }

    public final void showCaptchaStep(){
        codeStep=true;
        // Hiding the stub before it has ever been shown does not inflate it.
        forgetPwdStub.setVisibility(View.GONE);
        sendCodeLayout.setVisibility(View.VISIBLE);
        continueButton.setText(R.string.ujoy_string_continue);
        titleView.setText(R.string.ujoy_string_forget_password);
    }

    public final void showNewPasswordStep(){
        codeStep=false;
        sendCodeLayout.setVisibility(View.GONE);
        forgetPwdStub.setVisibility(View.VISIBLE);
        // bindViews ran before the stub was inflated, so these fields can still be null on the
        // first switch; later switches reuse them.
        if(pwdInput==null){
            pwdInput = rootView.findViewById(R.id.ujoy_input_pwd);
            pwdInput.setTypeface(Typeface.DEFAULT);
        }
        if(pwdAgainInput==null){
            pwdAgainInput = rootView.findViewById(R.id.ujoy_input_pwd_again);
            pwdAgainInput.setTypeface(Typeface.DEFAULT);
        }
        // Both fields are cleared each time this step is entered, so coming back from the code
        // step never keeps old entries.
        pwdAgainInput.setText("");
        pwdInput.setText("");

        continueButton.setText(R.string.ujoy_string_finish);
        hintAfter.setVisibility(View.GONE);
        titleView.setText(R.string.ujoy_string_set_new_pwd);
    }
}
