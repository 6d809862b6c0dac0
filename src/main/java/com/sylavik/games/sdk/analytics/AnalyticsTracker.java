/*
 * Contract each analytics backend implements, so the manager can initialise, stop and forward
 * purchases and events to all of them the same way.
 */
package com.sylavik.games.sdk.analytics;

import android.app.Application;

import com.sylavik.games.sdk.bean.OrderInfo;

import java.util.Map;

public interface AnalyticsTracker {
    void init(Application application);
    void stop();
    void logPurchase(OrderInfo orderInfo, String orderId, double amount);
    void trackEvent(String eventId, Map<String, Object> map);
}
