/*
 * Account-management activity. The home action opens the management home fragment, the bind action
 * the bind fragment, and a null action closes it at once. Fragments get this activity as callback,
 * and onAction turns their requests into fragment swaps, loading changes, an email bind view laid
 * over the content, or a third-party bind through LoginManager2. Back from the arrow or key
 * returns sub-screens to home in home mode, otherwise closes, and is ignored while loading shows.
 */
package com.sylavik.games.sdk.activity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.account.DestroyAccountFragment;
import com.sylavik.games.sdk.account.ModifyNicknameFragment;
import com.sylavik.games.sdk.account.UserBindFragment;
import com.sylavik.games.sdk.account.ModifyPasswordFragment;
import com.sylavik.games.sdk.account.UserManagerFragment;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.login2.AccountAction;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.ErrorMessages;
import com.sylavik.games.sdk.login2.SdkBootstrap;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.callback.ThirdPartyCallback;
import com.sylavik.games.sdk.login.LoginView2;
import com.sylavik.games.sdk.login2.PayConstants;
import com.sylavik.games.sdk.view.LoginView;

/**
 * Hosts the account screens in R.id.ujoy_fragment_user_root. The intent action picks the first
 * screen, and fragments report back through onAction.
 */
public class UserManagerActivity extends BaseActivity implements ThirdPartyCallback {
    /**
     * Tags let showFragment skip a screen that is already present and let handleBack tell whether
     * home is showing.
     */
    private final String homeTag = "home";
    private final String bindTag = "bind";
    private final String modifyNicknameTag = "modify_nickname";
    private final String modifyPwdTag = "modify_pwd";
    private final String destroyAccountTag = "destroy_account";
    /**
     * Set from the intent action in onCreate; handleBack uses it to choose between returning home
     * and closing.
     */
    private String currentAction;
    private FragmentManager fragmentManager;
    private View loadingLayout;
    /**
     * True while the loading layout is visible; handleBack ignores back presses until it is
     * cleared.
     */
    private boolean isLoading;

    @Override
    public int getLayoutId() {
        return R.layout.ujoy_activity_user_manager;
    }

    /**
     * Without a logged-in account nothing happens, and an account with an email only gets a toast.
     * Otherwise a LoginView in bind mode is added over the whole content, and SdkState marks a
     * view as shown until its close callback clears the flag and finishes the activity.
     */
    private void showEmailBind(){
        LoginResult loginResult = LoginManager2.getInstance().getAccount() ;
        if(loginResult == null){
            return;
        }
        if(!TextUtils.isEmpty(loginResult.getEmail())){
            DialogManager.showToast(getApplicationContext(), R.string.ujoy_string_user_has_bound);
        }else {
            LoginView loginView = (LoginView) View.inflate(this, R.layout.ujoy_view_login_root, null);
            loginView.setActionType(PayConstants.INTENT_ACTION_BIND);
            loginView.setCloseCallback(() -> {
                SdkState.setViewShown(false);
                finish();
            });
            addContentView(loginView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            SdkState.setViewShown(true);
        }
    }

    private void showBindFragment(){
        UserBindFragment fragment = new UserBindFragment();
        fragment.setCallback(this);
        showFragment(fragment, bindTag);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to LoginManager2, which the third-party binds started in
        // startThirdPartyBind go through.
        LoginManager2.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView ivBack = findViewById(R.id.ujoy_title_back);

        ivBack.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(v -> handleBack());

        loadingLayout = findViewById(R.id.ujoy_loading_layout);
        RelativeLayout root = findViewById(R.id.ujoy_manager_container);
        // Extends the container's transition to animate CHANGING, so it resizes smoothly when
        // screens of different heights swap.
        root.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        fragmentManager = getFragmentManager();

        Intent intent = getIntent();
        // Without an intent no screen is shown and currentAction stays null.
        if(intent == null){
            return;
        }

        currentAction = intent.getAction();

        if (currentAction  == null) {
            finish();
        } else {
            switch (currentAction) {
                case PayConstants.INTENT_ACTION_HOME:
                    showHomeFragment();
                    break;
                case PayConstants.INTENT_ACTION_BIND:
                    showBindFragment();
                    break;
                // Any other action leaves the fragment container empty.
                default:
                    break;
            }
        }
    }

    /**
     * The action set here becomes currentAction and selects the first screen.
     */
    public static void  start(Activity activity, String action){
        Intent intent = new Intent(activity, UserManagerActivity.class);
        intent.setAction(action);
        activity.startActivity(intent);
    }

    private void handleBack(){
        if (!SdkBootstrap.isActivityValid(this)) {
            return;
        }
        if(isLoading){
            return;
        }
        // In home mode, back from any sub-screen returns to home. Back from home, or in bind mode,
        // closes the activity, and with it a bind login view that marked a view as shown.
        if (currentAction.equalsIgnoreCase(PayConstants.INTENT_ACTION_HOME)) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.ujoy_fragment_user_root);
            // Replace keeps one fragment in the container, so its tag tells which screen is
            // showing.
            if (null != fragment && !fragment.getTag().equals(homeTag)) {

                showHomeFragment();
                return;
            }
        }
        // Clears the shown flag that showEmailBind may have set, since closing also removes that
        // view.
        SdkState.setViewShown(false);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the third-party delegate and clears click-throttle records so neither outlives
        // this screen.
        LoginManager2.getInstance().releaseThirdPartyDelegate();
        ClickThrottle.clearRecords();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true without calling super keeps Activity.onKeyUp from running its default
        // back handling, so handleBack alone decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showFragment(Fragment f, String tag){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Asking for a screen whose tag is already present does nothing, e.g. BACK_HOME while home
        // shows. The old fragment's tag disappears on replace, so it can be shown again later.
        // executePendingTransactions applies the swap at once so findFragmentById in handleBack
        // sees the new screen.
        if (!f.isAdded() && fragmentManager.findFragmentByTag(tag) == null) {
            fragmentTransaction.replace(R.id.ujoy_fragment_user_root, f, tag);
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    private void showHomeFragment(){
        UserManagerFragment fragment = new UserManagerFragment();
        fragment.setCallback(this);
        showFragment(fragment, homeTag);
    }
    private void showModifyNicknameFragment() {
        ModifyNicknameFragment fragment = new ModifyNicknameFragment();
        fragment.setListener(this);
        showFragment(fragment, modifyNicknameTag);
    }

    private void showModifyPasswordFragment(){
        ModifyPasswordFragment fragment = new ModifyPasswordFragment();
        fragment.setListener(this);
        showFragment(fragment, modifyPwdTag);
    }

    private void showDestroyAccountFragment(){
        DestroyAccountFragment f = new DestroyAccountFragment();
        f.setCallback(this);
        showFragment(f, destroyAccountTag);
    }

    private void showLoadingView(){
        // The flag and the layout always change together, so isLoading matches what the user sees.
        isLoading = true;
        loadingLayout.setVisibility(View.VISIBLE);
    }
    private void hideLoadingView(){
        isLoading = false;
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAction(AccountAction action) {
        switch (action){
            case UJOY_BIND:
                showEmailBind();
                break;
            case SHOW_BINDVIEW:
                showBindFragment();
                break;
            case SHOW_LOADING:
                showLoadingView();
                break;
            case HIDE_LOADING:
                hideLoadingView();
                break;
            case MODIFY_PASSWORD:
                showModifyPasswordFragment();
                break;
            case MODIFY_NICKNAME:
                showModifyNicknameFragment();
                break;
            case BACK_HOME:
                showHomeFragment();
                break;
            case ACCOUNT_DESTROY:
                showDestroyAccountFragment();
                break;
            case VIEW_CLOSE:
                finish();
                break;
            // Each third-party bind action maps to its login-type constant; actions without a case
            // are ignored.
            case GOOGLEPLAY_BIND:
                startThirdPartyBind(PayConstants.TYPE_GOOGLE);
                break;
            case FACEBOOK_BIND:
                startThirdPartyBind(PayConstants.TYPE_FACEBOOK);
                break;
            case NAVER_BIND:
                startThirdPartyBind(PayConstants.TYPE_NAVER);
                break;
            default:
                break;
        }
    }


    private void startThirdPartyBind(int loginType){

        // Loading shows while sign-in runs; success closes the whole activity, and failure keeps
        // it open with a toast.
        LoginView2 listener = new LoginView2() {
            @Override
            public void showLoading() {
                UserManagerActivity.this.showLoadingView();
            }

            @Override
            public void onLoginSuccess(LoginResult result) {
                UserManagerActivity.this.hideLoadingView();
                finish();
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                UserManagerActivity.this.hideLoadingView();
                // A positive code is turned into text by ErrorMessages. Otherwise the raw msg
                // goes into the bind-failure text.
                String text = code > 0? String.format(getString(R.string.ujoy_string_bind_fail), ErrorMessages.getErrorMessage(code)): String.format(getString(R.string.ujoy_string_bind_fail), msg);
                DialogManager.showToast(getApplicationContext(), text);
            }
        };
        // Runs the bind through LoginManager2 with this activity as host, reporting to the
        // listener above.
        LoginManager2.getInstance().loginWithThirdParty(this, loginType, true, listener);
    }
}
