/*
 * Builds a notice dialog with caller-supplied body text, where a type constant picks the title,
 * the button labels and whether one or two buttons show; a single two-button layout is inflated
 * and the unused parts are hidden.
 */
package com.sylavik.games.sdk.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.DialogManager;

public class HintDialog extends FrameLayout {
    /**
     * Only these three values are compared, so any other int behaves like TYPE_NOTE, with the note
     * title and a single confirm button.
     */
    public static final int TYPE_ANNOUNCEMENT = 0;
    public static final int TYPE_NOTE = 1;
    public static final int TYPE_ACCOUNT_RESTORE = 2;

    public interface HintListener{
        public void onConfirm();
        public void onCancel();
    }

    /**
     * Both buttons call the listener first, then dismiss and clear the SDK view-shown flag. Only
     * TYPE_ACCOUNT_RESTORE shows the cancel button. Other types show a single confirm button.
     */
    public HintDialog(Context context, int hintType, String content, HintListener listener) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.ujoy_dialog_hint, this);

        TextView left = findViewById(R.id.ujoy_btn_left);
        left.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
            DialogManager.dismiss(this);
            SdkState.setViewShown(false);
        });
        // The cancel label is set even when the branch below then hides this button.
        left.setText(R.string.ujoy_string_cancel);
        TextView right = findViewById(R.id.ujoy_btn_right);
        if(hintType == TYPE_ACCOUNT_RESTORE)
            right.setText(R.string.ujoy_string_restore);
        else {
            left.setVisibility(GONE);
            right.setText(R.string.ujoy_string_confirm);
        }
        right.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
            DialogManager.dismiss(this);
            SdkState.setViewShown(false);
        });

        // The layout's image title is hidden and its text title shown instead, so every type
        // carries a text title.
        findViewById(R.id.ujoy_dialog_title_iv).setVisibility(GONE);
        TextView title = findViewById(R.id.ujoy_dialog_title_tv);
        title.setVisibility(VISIBLE);

        TextView textView = findViewById(R.id.ujoy_notice_content);
        textView.setText(content);

        // Every type except TYPE_ANNOUNCEMENT gets the note title, including
        // TYPE_ACCOUNT_RESTORE.
        if(hintType == TYPE_ANNOUNCEMENT)
            title.setText(R.string.ujoy_string_announcement);
        else
            title.setText(R.string.ujoy_string_note);
    }
}
