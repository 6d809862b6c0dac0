/*
 * Sends events to Firebase Analytics. init fetches the FirebaseAnalytics instance and enables
 * collection; stop disables it. Purchases are not reported to Firebase. Events get isTest, open_id
 * when a user is logged in, and the caller's values as strings.
 */
package com.sylavik.games.sdk.analytics;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.login2.LoginManager2;

import java.util.Map;

public class FirebaseTracker implements AnalyticsTracker{

    public FirebaseAnalytics analytics;

    @Override
    public void init(Application application) {
        this.analytics = FirebaseAnalytics.getInstance(application);
        analytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    public void stop() {
        analytics.setAnalyticsCollectionEnabled(false);
    }

    /**
     * The body is empty, so purchases reach only the other trackers.
     */
    @Override
    public void logPurchase(OrderInfo orderInfo, String orderId, double amount) {

    }

    @Override
    public void trackEvent(String eventId, Map<String, Object> map) {
        Bundle bundle = new Bundle();
        bundle.putString("isTest", ApiUrls.getApiDomain().contains("api-test") ? "1" : "0");
        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult != null && loginResult.isLoggedIn()) {
            bundle.putString("open_id", loginResult.getOpenId());
        }
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Values go in as strings, as in the Facebook tracker, and can overwrite isTest or
                // open_id.
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Event names get an "F_" prefix, e.g. "level_up" is logged as "F_level_up".
        analytics.logEvent("F_" + eventId, bundle);
    }
}
