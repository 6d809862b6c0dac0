package com.sylavik.games.sdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.sylavik.games.sdk.UJoyLoginCallback;
import com.sylavik.games.sdk.UJoyPayCallback;
import com.sylavik.games.sdk.UjoyDeeplinkCallback;
import com.sylavik.games.sdk.UjoyFcmTokenCallBack;
import com.sylavik.games.sdk.UjoyIsViewShownChangedCallback;
import com.sylavik.games.sdk.data.AppConfig;

/**
 * Process-wide SDK state kept in plain static fields, with no synchronization.
 */
public class SdkState {

    public static Context appContext;
    public static UjoyFcmTokenCallBack fcmTokenCallback;
    public static UjoyDeeplinkCallback deeplinkCallback;
    public static UJoyLoginCallback loginCallback;
    public static UJoyPayCallback payCallback;
    /**
     * Holds -1 until setResultCode is called.
     */
    public static int resultCode = -1;
    public static AppConfig sdkConfig;
    /**
     * Holds -1 until setLastPromptTime is called.
     */
    public static long lastPromptTime = -1;
    public static String routerData;
    public static String accountId;
    public static boolean viewShown;
    public static String pendingOpenId;
    public static UjoyIsViewShownChangedCallback viewShownCallback;

    /**
     * Stores the context and a new config before validating, so the state is replaced even when
     * this returns false. Returns true only when channel, cpId, gameId and signKey are all
     * non-empty.
     */
    public static boolean initSdk(Context application) {
        boolean isConfigPass;
        appContext = application;

        sdkConfig = new AppConfig();
        sdkConfig.loadResources(application);

        isConfigPass = !TextUtils.isEmpty(sdkConfig.channel)
                && !TextUtils.isEmpty(sdkConfig.cpId)
                && !TextUtils.isEmpty(sdkConfig.gameId)
                && !TextUtils.isEmpty(sdkConfig.signKey);
        return isConfigPass;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isViewShown() {
        return viewShown;
    }


    /**
     * viewShownCallback is left set.
     */
    public static void clearCallbacks() {
        loginCallback = null;
        payCallback = null;
        fcmTokenCallback = null;
        deeplinkCallback = null;
    }

    public static UjoyFcmTokenCallBack getFcmTokenCallback() {
        return fcmTokenCallback;
    }

    public static UjoyDeeplinkCallback getDeeplinkCallback() {
        return deeplinkCallback;
    }

    public static void setFcmToken(String url) {
        routerData = url;
    }

    public static UJoyPayCallback getPayCallback() {
        return payCallback;
    }

    public static long getLastPromptTime() {
        return lastPromptTime;
    }

    public static int getResultCode() {
        return resultCode;
    }

    public static void setAppsFlyerUid(String openId) {
        accountId = openId;
    }

    public static String getFcmToken() {
        return routerData;
    }

    public static AppConfig getSdkConfig() {
        return sdkConfig;
    }

    public static UJoyLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static UjoyIsViewShownChangedCallback getViewShownCallback() {
        return viewShownCallback;
    }

    public static String getAfId() {
        return accountId;
    }


    public static void setAppContext(Context appContext) {
        SdkState.appContext = appContext;
    }

    public static void setSdkConfig(AppConfig sdkConfig) {
        SdkState.sdkConfig = sdkConfig;
    }

    public static void setLoginCallback(UJoyLoginCallback loginCallback) {
        SdkState.loginCallback = loginCallback;
    }

    public static void setPayCallback(UJoyPayCallback payCallback) {
        SdkState.payCallback = payCallback;
    }


    public static void setResultCode(int resultCode) {
        SdkState.resultCode = resultCode;
    }

    public static void setLastPromptTime(long lastPromptTime) {
        SdkState.lastPromptTime = lastPromptTime;
    }

    public static void setFcmTokenCallback(UjoyFcmTokenCallBack fcmTokenCallback) {
        SdkState.fcmTokenCallback = fcmTokenCallback;
    }

    public static void setDeeplinkCallback(UjoyDeeplinkCallback deeplinkCallback) {
        SdkState.deeplinkCallback = deeplinkCallback;
    }

    public static void setViewShown(boolean viewShow) {
        // Fires only on an actual change, and before the field is updated. A call to isViewShown()
        // inside the callback therefore still returns the old value.
        if (SdkState.viewShown != viewShow && viewShownCallback != null) {
            viewShownCallback.onValueChanged(viewShow);
        }
        SdkState.viewShown = viewShow;
    }

    public static String getPendingOpenId() {
        // Never returns null; an unset value reads as "".
        return pendingOpenId == null ? "" : pendingOpenId;
    }

    public static void setPendingOpenId(String pendingOpenId) {
        SdkState.pendingOpenId = pendingOpenId;
    }

    public static void setViewShownCallback(UjoyIsViewShownChangedCallback viewShownCallback) {
        SdkState.viewShownCallback = viewShownCallback;
    }
}
