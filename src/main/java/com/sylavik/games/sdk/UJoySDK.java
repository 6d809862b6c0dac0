/*
 * Static entry point that the host game calls in a fixed order: create() from the Application
 * registers a per-activity font-scale reset, records whether SdkState setup succeeded and starts
 * analytics; initSdk() from an activity then checks that result, writes gameKey and deviceId into
 * the shared SdkState config and hands off to SdkBootstrap. Callback setters only store listeners
 * in SdkState. Payment, review and product queries branch on the channel code in that config. User
 * center, binding and FAQ screens are gated on the account held by LoginManager2.
 */
package com.sylavik.games.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.activity.UjoyProtocolActivity;
import com.sylavik.games.sdk.activity.UserManagerActivity;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.login2.HelpshiftSupport;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.PayConstants;
import com.sylavik.games.sdk.login2.PayManager;
import com.sylavik.games.sdk.login2.SdkBootstrap;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.AdvertisingIdProvider;
import com.sylavik.games.sdk.util.AppInstallChecker;
import com.sylavik.games.sdk.util.DeviceInfo;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.util.SdkLogger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 入口类
 */
public class UJoySDK {

    /**
     * Set once by create(); initSdk reports error 10002 through its callback when this is false,
     * so create() must run before initSdk.
     */
    public static boolean initialized;

    public static void create(Application application) {
        // Each activity created afterwards gets fontScale forced to 1.0 on its resources, so text
        // ignores the system font size setting.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Disable app font size
                Resources res = activity.getResources();
                Configuration config = new Configuration();
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // Stored for the initSdk check; analytics is initialized next whether or not this
        // succeeded.
        initialized = SdkState.initSdk(application);

        //Init analytics
        AnalyticsManager.getInstance().init(application);
    }

    /**
     * Like the other setters below, this only stores the callback in SdkState and invokes nothing
     * itself.
     */
    public static void setIsViewShownChangedCallback(UjoyIsViewShownChangedCallback callback) {
        SdkState.setViewShownCallback(callback);
    }

    public static void subscribeForDeepLink(UjoyDeeplinkCallback callback) {
        SdkState.setDeeplinkCallback(callback);
    }

    /**
     * 获取 FCM 的 token
     */
    public static void setFcmTokenCallBack(UjoyFcmTokenCallBack callback) {
        SdkState.setFcmTokenCallback(callback);
    }

    public static void setLoginCallback(UJoyLoginCallback callback) {
        SdkState.setLoginCallback(callback);
    }

    public static void setPayCallback(UJoyPayCallback callback) {
        SdkState.setPayCallback(callback);
    }

    /**
     * Uses the non-empty id cached in SdkState and calls back at once on the caller's thread;
     * otherwise looks it up on a new thread, caches it and calls back from that worker thread.
     */
    public static void getDeviceId(Context context, UjoyDeviceIdCallback callback) {
        if (TextUtils.isEmpty(SdkState.getAdvertisingId())) {
            new Thread(() -> {
                try {
                    String deviceId = AdvertisingIdProvider.getAdvertisingId(context);
                    // If the provider returns this fixed constant, the ANDROID_ID from secure
                    // settings is cached and returned instead.
                    if (deviceId.equals("00000000-0000-0000-0000-000000000000")) {
                        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                    SdkState.setAdvertisingId(deviceId);
                    callback.onResult(deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any exception the ANDROID_ID is returned but not cached, so the next call
                    // repeats the lookup.
                    callback.onResult(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            }).start();

        } else {
            callback.onResult(SdkState.getAdvertisingId());
        }
    }

    /**
     * Passes a null openId, so the device id comes from DeviceInfo.
     */
    public static void initSdk(Activity activity, String gameKey, UjoyInitCallback callback) {
        initSdk(activity, gameKey, null, callback);
    }

    public static void initSdk(Activity activity, String gameKey, String openId, UjoyInitCallback callback) {
        // A null activity is only logged; the callback is not invoked.
        if (activity == null) {
            SdkLogger.logError("[UJoySDK:init] error: activity cannot be null");
            return;
        }

        // The failure text comes from the string resource ujoy_string_err_10002.
        if (!initialized && callback != null) {
            callback.onInitFail(activity.getString(R.string.ujoy_string_err_10002));
            return;
        }
        SdkState.getSdkConfig().gameKey = gameKey;

        // Example: an openId of "" is treated like null and DeviceInfo's id is used; "abc" would
        // be stored unchanged as deviceId.
        if (TextUtils.isEmpty(openId)) {
            SdkState.getSdkConfig().deviceId = DeviceInfo.getDeviceId(activity.getApplicationContext());
        } else {
            SdkState.getSdkConfig().deviceId = openId;
        }

        SdkBootstrap.initWithCallback(activity, callback);
    }

    /**
     * Fails with an unchecked exception on a null activity, unlike initSdk, which only logs.
     */
    public static void accountLogin(Activity activity) {
        if (activity == null) {
            throw new RuntimeException("context is null, fail to login.");
        }
        SdkBootstrap.startLogin(activity);
    }

    /**
     * Same null handling as accountLogin, but enters SdkBootstrap.startAccountLogin instead of
     * startLogin.
     */
    public static void switchAccount(Activity activity) {
        if (activity == null) {
            throw new RuntimeException("context is null, fail to login.");
        }
        SdkBootstrap.startAccountLogin(activity);
    }

    /**
     * The channel code is compared case-insensitively: OS maps to TYPE_ONESTORE, GP to
     * TYPE_GOOGLE_PLAY and ZY to TYPE_MYCARD; any other code makes the call do nothing.
     */
    public static void pay(Activity activity, OrderInfo orderInfo) {
        if (SdkState.getSdkConfig().channel.equalsIgnoreCase("OS")) {
            PayManager.getInstance().pay(activity, orderInfo, PayConstants.TYPE_ONESTORE);
        } else if (SdkState.getSdkConfig().channel.equalsIgnoreCase("GP")) {
            PayManager.getInstance().pay(activity, orderInfo, PayConstants.TYPE_GOOGLE_PLAY);
        } else if (SdkState.getSdkConfig().channel.equalsIgnoreCase("ZY")) {
            PayManager.getInstance().pay(activity, orderInfo, PayConstants.TYPE_MYCARD);
        }
    }

    public static void logout() {
        LoginManager2.getInstance().logout();
    }

    /**
     * Forwards only the request code, result code and data to LoginManager2.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LoginManager2.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the home screen only when an account exists and reports itself logged in; otherwise
     * nothing happens.
     */
    public static void showUserCenter(Activity activity) {
        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult != null && loginResult.isLoggedIn()) {
            UserManagerActivity.start(activity, PayConstants.INTENT_ACTION_HOME);
        }
    }

    /**
     * Opens the bind screen only for guests (login mode TYPE_GUEST); otherwise it silently returns.
     */
    public static void bindAccount(Activity activity) {
        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult != null && loginResult.getMode() == PayConstants.TYPE_GUEST) {
            UserManagerActivity.start(activity, PayConstants.INTENT_ACTION_BIND);
        }
    }

    /**
     * Returns SdkBootstrap's result unchanged.
     */
    public static boolean handleBackPressed(Activity activity) {
        return SdkBootstrap.handleBackPressed(activity);
    }

    public static void onDestroy(Activity activity) {
        SdkLogger.log("onDestroy");

        SdkBootstrap.shutdown(activity);
    }

    public static void openWebView(Activity activity, String url) {
        UjoyProtocolActivity.start(activity, url);
    }

    /**
     * Gated on SdkBootstrap.initialized, a flag separate from this class's own. Signed-out users
     * get the configured helpUrl in UjoyProtocolActivity, and signed-in users get HelpshiftSupport
     * FAQs with the given metadata.
     */
    public static void showFaqs(Activity activity, HashMap<String, Object> customMetaData) {
        if (!SdkBootstrap.initialized) {
            return;
        }
        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult == null || !loginResult.isLoggedIn()) {
            openWebView(activity, SdkState.getSdkConfig().helpUrl);
        } else {
            HelpshiftSupport.showFaqs(activity, customMetaData);
        }
    }

    /**
     * Unlike showFaqs, there is no login check; only the bootstrap flag gates it.
     */
    public static void showConversation(Activity activity, HashMap<String, Object> customMetaData) {
        if (SdkBootstrap.initialized) {
            HelpshiftSupport.showConversation(activity, customMetaData);
        }
    }

    /**
     * Returns without invoking the callback if the ApiUrls share block list contains "facebook",
     * or after a toast if the target package is not installed; otherwise LoginManager2 shares and
     * receives the callback.
     */
    public static void shareToFacebook(Activity activity, String imgUri, UjoyShareCallback callback) {
        if (DialogManager.containsValue(ApiUrls.getShareBlockList(), "facebook")) {
            return;
        }
        if (!AppInstallChecker.isInstalled(activity, "com.facebook.katana")) {
            DialogManager.showToast(activity.getApplicationContext(), R.string.ujoy_string_fb_install_hint);
            return;
        }
        LoginManager2.getInstance().share(activity, imgUri, callback);
    }

    /**
     * Uses the same block-list check (key "ins") and install check as shareToFacebook, then sends
     * an ACTION_SEND image intent through a chooser.
     */
    public static void shareToIns(Activity activity, String imgUri) {
        if (DialogManager.containsValue(ApiUrls.getShareBlockList(), "ins")) {
            return;
        }
        if (!AppInstallChecker.isInstalled(activity, "com.instagram.android")) {
            DialogManager.showToast(activity.getApplicationContext(), R.string.ujoy_string_ins_install_hint);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setClassName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
        // imgUri is treated as a file-system path, because it is wrapped in a File.
        File mediaFile = new File(imgUri);
        try {
            // From Android N, file URIs cannot be passed to other apps, so a FileProvider content
            // URI with authority "<package>.provider" is used; getUriForFile throws if no provider
            // or path matches, and the catch below swallows that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri imgFileUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".provider", mediaFile);
                intent.putExtra(Intent.EXTRA_STREAM, imgFileUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);// give the share app temporary access to the uri
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mediaFile));
            }
            activity.startActivity(Intent.createChooser(intent, "Share to"));
            // Logged only if startActivity did not throw.
            AnalyticsManager.getInstance().logEvent("share_show", null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void subscribeToTopic(Activity activity, String topic) {
        SdkBootstrap.subscribeFcmTopic(activity, topic);
    }

    public static boolean isSdkViewShown() {
        return SdkState.isViewShown();
    }

    /**
     * Returns 1 when LoginManager2 holds no account; otherwise returns the account's mode, the
     * same value bindAccount compares with TYPE_GUEST.
     */
    public static int ujoyLoginType() {
        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult == null) {
            return 1;
        } else {
            return loginResult.getMode();
        }
    }

    public static void trackEvent(String eventName, Map<String, Object> data) {
        AnalyticsManager.getInstance().logEvent(eventName, data);
    }

    /**
     * Only the GP channel runs the in-app review: requestReviewFlow, then, on success,
     * launchReviewFlow with the returned ReviewInfo. Both outcomes are only logged and never
     * reported to the caller.
     */
    public static void storeReview(Activity activity) {
        if (SdkState.getSdkConfig().channel.equalsIgnoreCase("GP")) {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(requestTask -> {
                if (requestTask.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = requestTask.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(flowTask -> {
                        SdkLogger.log("result:" + flowTask.isSuccessful());
                    });
                } else {
                    if (requestTask.getException() != null) {
                        SdkLogger.log("error:" + requestTask.getException().getMessage());
                    }
                }
            });
        }
    }

    /**
     * For any channel other than GP, the callback is never invoked.
     */
    public static void querySkuDetails(List<String> productIds, UjoyGpSkuDetailsCallback callback) {
        if (SdkState.getSdkConfig().channel.equalsIgnoreCase("GP")) {
            PayManager.getInstance().querySkuDetails(productIds, callback);
        }
    }

    /**
     * Requires a logged-in account, since getAccount() is dereferenced for openId and token;
     * gameServerId is joined with "" to become a string.
     */
    public static HashMap<String, String> buildOrderParams(OrderInfo orderInfo){
        HashMap<String,String> params = new HashMap<>();
        params.put("gameId",SdkState.getSdkConfig().gameId);
        params.put("channel",SdkState.getSdkConfig().channel);
        params.put("openId",LoginManager2.getInstance().getAccount().getOpenId());
        params.put("token",LoginManager2.getInstance().getAccount().getToken());
        params.put("gameOrderId",orderInfo.getGameOrderId());
        params.put("gameServerId",orderInfo.getGameServerId() + "");
        params.put("gameRoleId",orderInfo.getGameRoleId());
        params.put("productId",orderInfo.getProductId());
        return params;
    }
}
