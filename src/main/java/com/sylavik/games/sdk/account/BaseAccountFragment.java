/*
 * Shared base for the account screens: bindViews looks up the title, email and password fields and
 * hooks the back button, and onClick turns close and back taps into LoginListener.onCloseOrBack
 * calls. Subclasses rely on the listener and field references it sets, and call super.onClick for
 * these two ids.
 */
package com.sylavik.games.sdk.account;

import android.app.Fragment;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.callback.UjoyCallbacks.LoginListener;

public class BaseAccountFragment extends Fragment implements View.OnClickListener {
    public LoginListener listener;
    public EditText emailInput, pwdInput,pwdAgainInput;
    public TextView titleView;

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Close reports true and back reports false to onCloseOrBack. Other ids are left to
     * subclasses.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.ujoy_title_close){
            if(listener!=null){
                listener.onCloseOrBack(true);
            }
        }
        if(id == R.id.ujoy_title_back){
            if (listener!=null){
                listener.onCloseOrBack(false);
            }
        }
    }

    /**
     * The layout must hold the back button, because its listener is set without a null check; the
     * password fields may be absent, so their typeface is only set when they are found.
     */
    public void bindViews(View view) {
        titleView = view.findViewById(R.id.ujoy_small_title);
        emailInput = view.findViewById(R.id.ujoy_input_email);
        view.findViewById(R.id.ujoy_title_back).setOnClickListener(this);

        pwdInput = view.findViewById(R.id.ujoy_input_pwd);
        if(pwdInput !=null){
            pwdInput.setTypeface(Typeface.DEFAULT);
        }
        pwdAgainInput = view.findViewById(R.id.ujoy_input_pwd_again);
        if(pwdAgainInput!=null){
            pwdAgainInput.setTypeface(Typeface.DEFAULT);
        }
    }
}
