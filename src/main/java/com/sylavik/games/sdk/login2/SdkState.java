/*
 * Holds process-wide SDK state in static fields: the application context, the AppConfig loaded by
 * initSdk, the host app's callbacks, the queue number and time, the FCM token, the AppsFlyer id,
 * the advertising id and the view-shown flag. initSdk must run before code that reads
 * getSdkConfig(), such as PayManager's channel and signing fields. setViewShown is the only setter
 * that does more than assign: it notifies a listener when the value changes. No synchronization is
 * applied, so fields are read and written as plain statics.
 */
package com.sylavik.games.sdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.sylavik.games.sdk.UJoyLoginCallback;
import com.sylavik.games.sdk.UJoyPayCallback;
import com.sylavik.games.sdk.UjoyDeeplinkCallback;
import com.sylavik.games.sdk.UjoyFcmTokenCallBack;
import com.sylavik.games.sdk.UjoyIsViewShownChangedCallback;
import com.sylavik.games.sdk.data.AppConfig;

public class SdkState {

    public static Context appContext;
    public static UjoyFcmTokenCallBack fcmTokenCallback;
    public static UjoyDeeplinkCallback deeplinkCallback;
    public static UJoyLoginCallback loginCallback;
    public static UJoyPayCallback payCallback;
    /**
     * The queue number from the last queue check; holds -1 until one is received.
     */
    public static int queueNumber = -1;
    public static AppConfig sdkConfig;
    /**
     * When the queue number was received; holds -1 until then.
     */
    public static long queueTime = -1;
    public static String fcmToken;
    public static String appsFlyerUid;
    public static boolean viewShown;
    public static String advertisingId;
    public static UjoyIsViewShownChangedCallback viewShownCallback;

    /**
     * Stores the context, loads a new AppConfig from the application's resources, and returns true
     * only when channel, cpId, gameId and signKey are all non-empty; the config is kept even when
     * the check fails.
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
     * Clears four host callbacks; viewShownCallback is left in place.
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

    public static void setFcmToken(String token) {
        fcmToken = token;
    }

    public static UJoyPayCallback getPayCallback() {
        return payCallback;
    }

    public static long getQueueTime() {
        return queueTime;
    }

    public static int getQueueNumber() {
        return queueNumber;
    }

    public static void setAppsFlyerUid(String uid) {
        appsFlyerUid = uid;
    }

    public static String getFcmToken() {
        return fcmToken;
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

    public static String getAppsFlyerUid() {
        return appsFlyerUid;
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


    public static void setQueueNumber(int queueNumber) {
        SdkState.queueNumber = queueNumber;
    }

    public static void setQueueTime(long queueTime) {
        SdkState.queueTime = queueTime;
    }

    public static void setFcmTokenCallback(UjoyFcmTokenCallBack fcmTokenCallback) {
        SdkState.fcmTokenCallback = fcmTokenCallback;
    }

    public static void setDeeplinkCallback(UjoyDeeplinkCallback deeplinkCallback) {
        SdkState.deeplinkCallback = deeplinkCallback;
    }

    /**
     * Notifies only on a real change, and before the field updates: false to true calls
     * onValueChanged(true), while true to true calls nothing. PayManager sets it true when a
     * purchase starts and false when it ends.
     */
    public static void setViewShown(boolean viewShow) {
        if (SdkState.viewShown != viewShow && viewShownCallback != null) {
            viewShownCallback.onValueChanged(viewShow);
        }
        SdkState.viewShown = viewShow;
    }

    /**
     * Returns an empty string in place of null.
     */
    public static String getAdvertisingId() {
        return advertisingId == null ? "" : advertisingId;
    }

    public static void setAdvertisingId(String advertisingId) {
        SdkState.advertisingId = advertisingId;
    }

    public static void setViewShownCallback(UjoyIsViewShownChangedCallback viewShownCallback) {
        SdkState.viewShownCallback = viewShownCallback;
    }
}
