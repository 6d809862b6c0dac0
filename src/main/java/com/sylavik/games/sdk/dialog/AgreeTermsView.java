/*
 * Shows a terms-of-service panel with two consent check boxes, an agree-all box that mirrors them,
 * links that ask the listener to open either document, and a start button that is enabled only
 * when both consents are checked. Every change to a consent box runs refreshStartState, which
 * rewrites the start button and the agree-all box. The syncing flag stops that write from flowing
 * back through the agree-all listener. Pressing start calls onAgreed and then dismisses the view
 * through DialogManager, and ClickThrottle drops repeated taps.
 */
package com.sylavik.games.sdk.dialog;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.util.DialogManager;

public class AgreeTermsView extends FrameLayout {
    /**
     * The view checks for a null listener before each call, so null may be passed to the
     * constructor.
     */
    public interface AgreeTermsListener {
        /** Document type: 1=user protocol, 2=privacy policy */
        public void onViewDocument(int docType);
        public void onAgreed();
    }

    public final CheckBox agreeAllBox;
    public final CheckBox userProtocolBox;
    public final CheckBox privacyPolicyBox;
    public final TextView startButton;
    /**
     * True only while refreshStartState is writing agreeAllBox, so the agree-all listener can tell
     * a programmatic change from a user tap.
     */
    public boolean syncing;

    public AgreeTermsView(Context context, AgreeTermsListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ujoy_dialog_agree_terms, this);

        TextView smallTitle = findViewById(R.id.ujoy_small_title);
        smallTitle.setText(R.string.ujoy_string_term_of_service);

        userProtocolBox = findViewById(R.id.ujoy_agree_user_protocol);
        userProtocolBox.setOnCheckedChangeListener((compoundButton, isChecked) ->{
            refreshStartState();
        });
        // An empty StateListDrawable draws nothing, which removes the platform check-mark
        // indicator from the box.
        userProtocolBox.setButtonDrawable(new StateListDrawable());

        privacyPolicyBox = findViewById(R.id.ujoy_agree_privacy_policy);
        privacyPolicyBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            refreshStartState();
        });
        privacyPolicyBox.setButtonDrawable(new StateListDrawable());

        startButton = findViewById(R.id.ujoy_start);
        startButton.setOnClickListener(v -> {
            if(!ClickThrottle.isRepeatClick(v.getId())){
                if(listener != null) {
                    listener.onAgreed();
                }

                DialogManager.dismiss(this);
            }
        });

        agreeAllBox = findViewById(R.id.ujoy_agree_all);
        agreeAllBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Without this guard, unchecking one consent while both are checked would make
            // refreshStartState clear agree-all, and this listener would then clear the other
            // consent too.
            if(!syncing){
                userProtocolBox.setChecked(isChecked);
                privacyPolicyBox.setChecked(isChecked);
            }
        });

        findViewById(R.id.ujoy_view_user_protocol).setOnClickListener(v -> {
            if(!ClickThrottle.isRepeatClick(v.getId())){
                if(listener != null) {
                    listener.onViewDocument(1);
                }
            }
        });

        findViewById(R.id.ujoy_view_privacy_policy).setOnClickListener(v -> {
            if(!ClickThrottle.isRepeatClick(v.getId())){
                if(listener != null) {
                    listener.onViewDocument(2);
                }
            }
        });
    }

    public final void refreshStartState(){
        syncing = true;
        if(userProtocolBox.isChecked() && privacyPolicyBox.isChecked()){
            startButton.setEnabled(true);
            agreeAllBox.setChecked(true);
        }else{
            startButton.setEnabled(false);
            agreeAllBox.setChecked(false);
        }
        syncing = false;
    }
}
