/*
 * Implements the login-platform contract on the Facebook Android SDK, covering login and photo
 * sharing. Both paths register their callbacks on one lazily created CallbackManager, and results
 * only reach them when the host forwards activity results through onActivityResult. Login asks
 * only for public_profile and hands the user id and token to an OrderCallback. It logs out and
 * retries when the error text mentions a different user. Sharing decodes an image file and shows a
 * share dialog; when the dialog cannot show photo content, it runs one login, guarded by
 * loginAttempted, and then shares again. isLoggedIn reads the cached SDK account from
 * LoginManager2, not the SDK's access token.
 */
package com.sylavik.games.sdk.billing;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.PayConstants;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.SdkLogger;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;

public class FacebookDelegate implements LoginPlatform {
    /**
     * Shared by login and share so that one manager receives every forwarded activity result; it
     * stays null until the first login or share.
     */
    public CallbackManager callbackManager;
    /**
     * Once true, share no longer falls back to logging in when the dialog cannot show, and reports
     * "share fail" instead.
     */
    public boolean loginAttempted;

    /**
     * Nothing to release: LoginManager2 only drops its reference after calling this.
     */
    @Override
    public void destroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before the first login or share there is no manager, so any result that arrives then is
        // dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isSupported(int loginType) {
        // LoginManager2 replaces this delegate for any other type.
        return loginType == PayConstants.TYPE_FACEBOOK;
    }

    @Override
    public boolean isLoggedIn() {
        // Counts as logged in only when the stored account carries a Facebook id. LoginManager2
        // uses this to refuse binding a second Facebook account.
        LoginResult result = LoginManager2.getInstance().getAccount();
        return result != null && !TextUtils.isEmpty(result.getFacebookId());
    }

    /**
     * Idempotent: each login and share calls it, so all callbacks land on the same manager that
     * onActivityResult forwards to.
     */
    public final void initCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
    }

    @Override
    public void login(final Object object, final OrderCallback orderCallback) {
        initCallbackManager();
        // The callback is registered before the login starts so that the result, routed through
        // callbackManager, finds it.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            /**
             * Called when the login operation is complete.
             *
             * @param loginResult The result of the login operation
             */
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                String userId = loginResult.getAccessToken().getUserId();
                String token = loginResult.getAccessToken().getToken();
                if (orderCallback != null) {
                    // LoginManager2 passes this id and token on to the server login.
                    orderCallback.onSuccess(userId, token);
                }
            }

            /**
             * Called when the login request was cancelled.
             */
            @Override
            public void onCancel() {
                SdkLogger.log("ujoy_login_facebook login cancel.");
                // A cancel is reported with code 0; with no application context the message
                // resource cannot be read, and the callback is skipped.
                if (orderCallback != null && SdkState.getAppContext() != null) {
                    orderCallback.onFailure(0, SdkState.getAppContext().getString(R.string.ujoy_string_user_cancel));
                }
            }

            /**
             * Called when an exception was thrown during the login operation.
             *
             * @param error The reason for the failure
             */
            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                // Matches on the exception text. If there is a current token, it logs out and
                // restarts login with the same callback; with no token, the error is reported
                // below.
                if (error.toString().contains("different Facebook user")
                        && AccessToken.getCurrentAccessToken() != null) {
                    // Clearing the current session lets the repeated login below sign in as the
                    // new user.
                    LoginManager.getInstance().logOut();
                    FacebookDelegate.this.login(object, orderCallback);
                } else if (orderCallback != null) {
                    // Errors also use code 0, so a caller can tell them from a cancel only by the
                    // message.
                    orderCallback.onFailure(0, error.getMessage());
                }
            }
        });
        List<String> permissions = Collections.singletonList("public_profile");
        // Only an Activity or an android.app.Fragment can start the login; for anything else the
        // failure is only logged and orderCallback is never called.
        if (object instanceof Activity) {
            LoginManager.getInstance().logInWithReadPermissions((Activity) object, permissions);
        } else if (object instanceof Fragment) {
            LoginManager.getInstance().logInWithReadPermissions((Fragment) object, permissions);
        } else {
            SdkLogger.log("ujoy_login_facebook login failed, the object is invalid, " + object);
        }
    }

    @Override
    public void share(final Activity activity, final String imagePath, final UjoyShareCallback ujoyShareCallback) {
        initCallbackManager();
        // A new dialog is built for each share, but its callback goes on the shared manager.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                SdkLogger.log("share success");
                if (ujoyShareCallback != null) {
                    ujoyShareCallback.shareSuccess();
                }
                // The analytics event is logged after the caller has been told of the success.
                AnalyticsManager.getInstance().logEvent("share_success", null);
            }

            @Override
            public void onCancel() {
                SdkLogger.log("share cancel");
                if (ujoyShareCallback != null) {
                    // A cancel reaches the caller as a failure with the text "Cancel".
                    ujoyShareCallback.shareFail("Cancel");
                }
            }

            @Override
            public void onError(FacebookException facebookException) {
                SdkLogger.log("share err:" + facebookException);
                if (ujoyShareCallback != null) {
                    ujoyShareCallback.shareFail(facebookException.getMessage());
                }
            }
        });
        // The stream is closed when the block ends; a missing file throws here and is reported
        // through the catch below.
        try (FileInputStream photoStream = new FileInputStream(imagePath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(photoStream);
            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
            // When the SDK cannot show photo content, sharing falls back to one login followed by
            // a second share call.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                shareDialog.show(content);
                AnalyticsManager.getInstance().logEvent("share_show", null);
            } else if (!this.loginAttempted) {
                // Log in once first, then retry sharing
                login(activity, new OrderCallback() {
                    @Override
                    public void onSuccess(String userId, String token) {
                        FacebookDelegate.this.share(activity, imagePath, ujoyShareCallback);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (ujoyShareCallback != null) {
                            ujoyShareCallback.shareFail(message);
                        }
                    }
                });
                // The flag is set as soon as login starts, so the retry from onSuccess cannot
                // start another login.
                this.loginAttempted = true;
            } else if (ujoyShareCallback != null) {
                // Reached after a login has already been tried, so the share fails with a fixed
                // message.
                ujoyShareCallback.shareFail("share fail");
            }
        } catch (Exception e) {
            // Any failure while decoding, building or showing is reported with the exception's
            // message, then logged.
            if (ujoyShareCallback != null) {
                ujoyShareCallback.shareFail(e.getMessage());
            }
            SdkLogger.log("share err:" + e);
        }
    }
}
