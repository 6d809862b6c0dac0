/*
 * Confirmation screen for deleting the signed-in account. The user types a fixed phrase, which is
 * the same string shown as the title. On a match the fragment asks the host to show loading and
 * calls the destroy request. On success it overlays a note dialog whose confirm logs out and
 * closes the view. Each outcome and each button reports back through the ThirdPartyCallback set by
 * setCallback, which must be set before any click or request result, since it is called without a
 * null check.
 */
package com.sylavik.games.sdk.account;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.api.Callback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.callback.ThirdPartyCallback;
import com.sylavik.games.sdk.dialog.HintDialog;
import com.sylavik.games.sdk.login2.AccountAction;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.ErrorMessages;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.DialogManager;

public class DestroyAccountFragment extends Fragment implements View.OnClickListener {
    public ThirdPartyCallback callback;
    /**
     * Bound in onViewCreated and read only in onClick, so clicks can only arrive after it is set.
     */
    public EditText confirmInput;

    public DestroyAccountFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks on the same view id are dropped before any branch runs, so a double tap
        // cannot send two destroy requests.
        if (ClickThrottle.isRepeatClick(v.getId())) {
            return;
        }

        int vId = v.getId();
        if( vId == R.id.ujoy_btn_finish) {
            // Both sides are compared exactly after trimming, so "  phrase " matches "phrase" but
            // a change in letter case does not.
            String input = confirmInput.getText().toString().trim();
            String expected = getString(R.string.ujoy_string_destroy_account);
            if (input.equals(expected)) {
                // Loading is shown before the request and hidden in both the success and failure
                // callbacks, so it never stays up after a reply.
                callback.onAction(AccountAction.SHOW_LOADING);
                SdkApi.destroyAccount("1", new Callback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        callback.onAction(AccountAction.HIDE_LOADING);
                        showDestroySuccess();
                    }

                    @Override
                    public void onFailure(Throwable error, int statusCode) {
                        callback.onAction(AccountAction.HIDE_LOADING);
                        // The HTTP-style status code is mapped to a readable message and shown as
                        // a toast, and the screen stays open for a retry.
                        String msg = ErrorMessages.getErrorMessage(statusCode);
                        DialogManager.showToast(SdkState.getAppContext(), msg);
                    }
                });
            } else {
                // A wrong phrase only shows a toast; no request is sent.
                DialogManager.showToast(SdkState.getAppContext(), R.string.ujoy_string_wrong_input);
            }
        }

        // This is a separate check rather than an else. The two ids differ, so at most one branch
        // runs per click.
        if( vId == R.id.ujoy_btn_cancel) {
            callback.onAction(AccountAction.BACK_HOME);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.ujoy_fragment_destroy_account, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.ujoy_small_title);
        title.setText(R.string.ujoy_string_destroy_account);
        String hintText = getString(R.string.ujoy_string_destroy_account_hint);
        Spanned spanned;
        // API 24 and above take the flags overload. Older releases only have the single-argument
        // form, which parses the same legacy HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(hintText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(hintText);
        }

        TextView hints = view.findViewById(R.id.ujoy_hint);
        hints.setText(spanned);
        confirmInput = view.findViewById(R.id.ujoy_et);

        view.findViewById(R.id.ujoy_btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.ujoy_btn_finish).setOnClickListener(this);
    }

    public void setCallback(ThirdPartyCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows nothing once the fragment is detached from its activity. The dialog is added as a
     * full-screen view over the content. Logout and close happen only on confirm, and cancel does
     * nothing.
     */
    public final void showDestroySuccess() {
        // The reply can arrive after the fragment has left its activity; without this check
        // getActivity() below would be null.
        if (getActivity() == null) {
            return;
        }
        SdkState.setViewShown(true);
        HintDialog successDialog = new HintDialog(getActivity(), HintDialog.TYPE_NOTE,
                getActivity().getString(R.string.ujoy_string_destroy_success), new HintDialog.HintListener() {
            @Override
            public void onConfirm() {
                // Logout runs before VIEW_CLOSE so the host closes the screen with the session
                // already cleared.
                LoginManager2.getInstance().logout();
                callback.onAction(AccountAction.VIEW_CLOSE);
            }

            @Override
            public void onCancel() {

            }
        });

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // addContentView stacks the dialog view above the existing content instead of replacing
        // it, and MATCH_PARENT makes it cover the whole screen.
        getActivity().addContentView(successDialog, params);
    }
}
