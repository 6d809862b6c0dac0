/*
 * Sends purchases and events to Facebook App Events. init turns on automatic event logging and
 * advertiser ID collection and creates the logger. stop turns both settings off but keeps the
 * logger. Each logged call carries an isTest flag and, when a user is logged in, their open_id.
 */
package com.sylavik.games.sdk.analytics;

import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.login2.LoginManager2;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

public class FacebookTracker implements AnalyticsTracker {

    public AppEventsLogger logger;

    @Override
    public void init(Application application) {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        this.logger = AppEventsLogger.newLogger(application);
    }

    @Override
    public void stop() {
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.setAdvertiserIDCollectionEnabled(false);
    }

    @Override
    public void logPurchase(OrderInfo orderInfo, String orderId, double amount) {
        // Uses the same fallback and scaling as the AppsFlyer tracker: a non-positive or NaN
        // amount takes the order price, then the value is divided by 100, so 199 is logged as 1.99
        // in US dollars.
        if (!(amount > 0)) {
            amount = orderInfo.getPrice().floatValue();
        }
        BigDecimal fb = BigDecimal.valueOf(amount * 0.01);
        Bundle bundle = new Bundle();
        bundle.putString("isTest", ApiUrls.getApiDomain().contains("api-test") ? "1" : "0");
        bundle.putString("fb_order_id", orderId);
        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult != null && loginResult.isLoggedIn()) {
            bundle.putString("open_id", loginResult.getOpenId());
        }
        logger.logPurchase(fb, Currency.getInstance(Locale.US), bundle);
    }

    @Override
    public void trackEvent(String eventId, Map<String, Object> map) {
        Bundle bundle = new Bundle();
        bundle.putString("isTest", ApiUrls.getApiDomain().contains("api-test") ? "1" : "0");
        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult != null && loginResult.isLoggedIn()) {
            bundle.putString("open_id", loginResult.getOpenId());
        }
        // Every extra value is stored via String.valueOf, so null becomes "null" and numbers lose
        // their type. Because these keys are put last, they can overwrite isTest or open_id.
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        logger.logEvent(eventId, bundle);
    }
}
