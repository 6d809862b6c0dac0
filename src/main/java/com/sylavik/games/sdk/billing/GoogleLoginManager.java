/*
 * Implements Google sign-in through Android Credential Manager. The first login stores the
 * Activity and builds the credential request, cancellation signal and manager, and later logins
 * reuse them. The credential is then requested asynchronously. A Google ID token credential is
 * decoded as a JWT, and its subject is passed as the open id, with the raw token, to onSuccess.
 * Errors and cancellation go to onFailure with code 0. Login state comes from the account stored
 * in LoginManager2, not from this object.
 */
package com.sylavik.games.sdk.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialException;

import com.auth0.android.jwt.JWT;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.PayConstants;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.SdkLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Google登陆类
 */
public class GoogleLoginManager implements LoginPlatform {
    /**
     * Last Activity given to login; reused when a later call passes something else, and cleared by
     * destroy.
     */
    public Activity activity;
    /**
     * Built once by initCredentialManager and reused for every later login.
     */
    public GetCredentialRequest credentialRequest;
    public CancellationSignal cancellationSignal;
    public CredentialManager credentialManager;
    /**
     * Single background thread shared by every login from this instance.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public boolean isSupported(int platform) {
        // Only the Google platform type is accepted.
        return (platform == PayConstants.TYPE_GOOGLE);
    }

    @Override
    public void login(Object obj, OrderCallback callback) {
        // A non-Activity argument is logged; the previously stored activity is then used, and with
        // none the failure is reported.
        if (obj instanceof Activity) {
            activity = (Activity) obj;
        } else {
            SdkLogger.log("ujoy_login_google login failed, the object is invalid, " + obj);
            if (activity == null) {
                if (callback != null) {
                    callback.onFailure(0, "the object is invalid");
                }
                return;
            }
        }

        // Setup runs only on the first login, so the cancel listener it registers keeps that first
        // call's callback.
        if (credentialManager == null) {
            initCredentialManager(callback);
        }

        /**
         * 执行getCredentialAsync，进行接口调用
         */
        credentialManager.getCredentialAsync(
                activity,
                credentialRequest,
                cancellationSignal,
                executor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    // Runs on this manager's single-thread executor, not the main thread.
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        Credential credential = result.getCredential();
                        if (credential instanceof PublicKeyCredential) {
                            SdkLogger.log("PublicKeyCredential");
                        } else if (credential instanceof PasswordCredential) {
                            SdkLogger.log("PasswordCredential");
                        } else if (credential instanceof CustomCredential) {
                            SdkLogger.log("CustomCredential");
                            // The custom credential's Bundle is turned into a Google ID token
                            // credential, whose token is a JWT.
                            Bundle credentialData = credential.getData();
                            GoogleIdTokenCredential googleIdTokenParsedCredential = GoogleIdTokenCredential.createFrom(credentialData);
                            String token = googleIdTokenParsedCredential.getIdToken();
                            JWT jwt = new JWT(token);
                            // The JWT subject claim becomes the open id handed to the callback.
                            String openId = jwt.getSubject();
                            if (callback != null) {
                                callback.onSuccess(openId, token);
                            }
                        } else {
                            SdkLogger.log("Unexpected type of credential");
                        }
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        SdkLogger.log("onError:" + e.getMessage());
                        if (callback != null) {
                            // Cancellation is recognised only by the substring "cancelled by" in
                            // the message and is mapped to the localized cancel string; other
                            // errors pass their localized message through.
                            if (e.getMessage() != null && e.getMessage().contains("cancelled by")) {
                                callback.onFailure(0, activity.getString(R.string.ujoy_string_cancel));
                            } else {
                                callback.onFailure(0, e.getLocalizedMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * 初始化谷歌登陆的凭据请求与CredentialManager
     */
    public final void initCredentialManager(OrderCallback callback) {
        // Needs googleServerClientId in the SDK config before the first login.
        GetSignInWithGoogleOption signInWithGoogleOption =
                new GetSignInWithGoogleOption
                        .Builder(SdkState.getSdkConfig().googleServerClientId)
                        .build();
        // The request carries exactly one option, sign-in with Google keyed by the server client
        // id.
        credentialRequest = new GetCredentialRequest.Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build();
        cancellationSignal = new CancellationSignal();
        // 取消的监听
        cancellationSignal.setOnCancelListener(() -> {
            //监听的取消显示
            if (callback != null) {
                callback.onFailure(0, activity.getString(R.string.ujoy_string_cancel));
            }
        });
        // Created from the application context, so the manager does not hold the Activity.
        credentialManager = CredentialManager.Companion.create(activity.getApplicationContext());
    }

    @Override
    public void destroy() {
        // Only the Activity is released; request, signal and manager stay for reuse.
        activity = null;
    }

    /**
     * Sharing is not handled by this platform.
     */
    @Override
    public void share(Activity activity, String shareContent, UjoyShareCallback shareCallback) {

    }

    @Override
    public boolean isLoggedIn() {
        // Logged in means a stored account with a non-empty Google id.
        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult == null || TextUtils.isEmpty(loginResult.getGoogleId())) {
            return false;
        }
        return true;
    }

    /**
     * Credential Manager returns results through its callback, so activity results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
