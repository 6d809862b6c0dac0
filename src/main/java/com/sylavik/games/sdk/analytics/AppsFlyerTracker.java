/*
 * Bridges the SDK's analytics to AppsFlyer. init does nothing unless an AppsFlyer key is
 * configured. Otherwise it keeps the application context, registers conversion and deep-link
 * listeners, starts the library and stores the AppsFlyer UID in SdkState. Purchases and generic
 * events both go through logEvent, which returns early while context is null, so nothing is sent
 * when init skipped setup. A found deep link is reduced to its deep_link_sub click parameters plus
 * path and handed to the deep-link callback held in SdkState.
 */
package com.sylavik.games.sdk.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.SdkLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerTracker implements AnalyticsTracker {

    /**
     * Set only by init, after the key check; logEvent treats null as not initialised.
     */
    public Context context;

    @Override
    public void init(Application application) {
        if (TextUtils.isEmpty(SdkState.getSdkConfig().afKey)) return;
        this.context = application.getApplicationContext();
        // The conversion and attribution callbacks only log what AppsFlyer reports; none of them
        // changes state.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> list) {
                for (Map.Entry<String, Object> entry : list.entrySet()) {
                    SdkLogger.log("AppsFlyerSDK attribute: " + entry.getKey() + " = " + entry.getValue());
                }
            }

            @Override
            public void onConversionDataFail(String errorMsg) {
                SdkLogger.log("AppsFlyerSDK error getting conversion data: " + errorMsg);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> list) {
                for (Map.Entry<String, String> entry : list.entrySet()) {
                    SdkLogger.log("AppsFlyerSDK attribute: " + entry.getKey() + " = " + entry.getValue());
                }
            }

            @Override
            public void onAttributionFailure(String errorMsg) {
                SdkLogger.log("AppsFlyerSDK error onAttributionFailure : " + errorMsg);
            }
        };
        // Only a FOUND status goes on; NOT_FOUND and error statuses log and return. Any exception
        // inside, such as a non-string click value failing the cast, is caught and logged here.
        DeepLinkListener deepLinkListener = deepLinkResult -> {
            try {
                DeepLinkResult.Status status = deepLinkResult.getStatus();
                if (status == DeepLinkResult.Status.FOUND) {
                    SdkLogger.log("AppsFlyerSDK Deep link found");

                } else if (status == DeepLinkResult.Status.NOT_FOUND) {
                    SdkLogger.log("AppsFlyerSDK Deep link not found");
                    return;
                } else {
                    String error = deepLinkResult.getError().toString();
                    SdkLogger.log("AppsFlyerSDK There was an error getting Deep Link data: " + error);
                    return;
                }

                DeepLink deepLinkObj = deepLinkResult.getDeepLink();
                // Log the Deep Link for debugging
                SdkLogger.log("AppsFlyerSDK The DeepLink data is: " + deepLinkObj.toString());

                // Extract deep link keys
                JSONObject json = deepLinkObj.getClickEvent();
                // Only click-event keys starting with deep_link_sub are copied, e.g.
                // {deep_link_sub1: "a", pid: "x"} yields {deep_link_sub1: "a"}, plus path when it
                // is non-empty.
                HashMap<String, String> extraMap = new HashMap<>();
                if (json != null) {
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (key.startsWith("deep_link_sub")) {
                            extraMap.put(key, (String) json.get(key));
                        }
                    }
                }
                // Extract deep link path
                String path = deepLinkObj.getStringValue("path");
                if (!TextUtils.isEmpty(path)) {
                    extraMap.put("path", path);
                }

                String deepLinkValue = deepLinkObj.getDeepLinkValue();
                // Without a deep link value the callback is not called, even if extras were
                // collected.
                if (TextUtils.isEmpty(deepLinkValue)) return;

                if (SdkState.getDeeplinkCallback() != null) {
                    SdkState.getDeeplinkCallback().onDeepLinking(deepLinkValue, extraMap);
                }
            } catch (Exception e) {
                SdkLogger.log(e.getMessage());
            }
        };
        // The deep-link listener is registered before start is called, so it is in place when the
        // library begins.
        AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkListener);

        AppsFlyerLib.getInstance().init(SdkState.getSdkConfig().afKey, conversionListener, application);
        AppsFlyerLib.getInstance().start(application);
        AppsFlyerLib.getInstance().setDebugLog(false);

        // The UID is read right after start and saved in SdkState.
        String appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(application);
        SdkState.setAppsFlyerUid(appsFlyerUid);
    }

    @Override
    public void stop() {
        AppsFlyerLib.getInstance().unregisterConversionListener();
        AppsFlyerLib.getInstance().stop(true, SdkState.getAppContext());
    }

    @Override
    public void logPurchase(OrderInfo orderInfo, String orderId, double amount) {
        // The order price (as a float) is used when amount is zero, negative or NaN, since
        // !(amount > 0) is true for NaN. The result is then scaled by 0.01, e.g. 499 becomes 4.99,
        // and sent as both revenue and price.
        if (!(amount > 0)) {
            amount = orderInfo.getPrice().floatValue();
        }
        amount *= 0.01;
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", amount);
        eventValue.put("af_price", amount);
        eventValue.put("af_order_id", orderId);
        logEvent("af_purchase", eventValue);
    }



    public final void logEvent(String eventName, Map<String, Object> eventValue) {
        if (TextUtils.isEmpty(eventName)) return;
        // Events are dropped when init never ran or returned early for a missing key.
        if (this.context == null) return;
        // A null map is replaced. A non-null map is changed in place, so the caller's map gains
        // open_id and isTest.
        if (eventValue == null) {
            eventValue = new HashMap<>();
        }
        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult != null && loginResult.isLoggedIn()) {
            eventValue.put("open_id", loginResult.getOpenId());
        }
        // isTest is "1" when the API domain contains "api-test", otherwise "0"; the Facebook and
        // Firebase trackers use the same rule.
        eventValue.put("isTest", ApiUrls.getApiDomain().contains("api-test") ? "1" : "0");
        AppsFlyerLib.getInstance().logEvent(this.context, eventName, eventValue);
    }

    @Override
    public void trackEvent(String eventId, Map<String, Object> map) {
        logEvent(eventId, map);
    }
}
