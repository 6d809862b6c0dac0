/*
 * Fans analytics calls out to each tracker whose SDK class is present at runtime. getInstance
 * hands out one shared manager. init builds the tracker list by probing for each SDK with
 * Class.forName and then initialises every tracker in it. After that, logPurchase, logEvent and
 * stop forward to each tracker in list order. removeDisabledTrackers stops and drops the Facebook
 * and Firebase trackers when the closed ad channel list names them, so it only has an effect once
 * init has filled the list.
 */
package com.sylavik.games.sdk.analytics;

import android.app.Application;
import android.text.TextUtils;

import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.util.SdkLogger;
import com.sylavik.games.sdk.api.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {

    public List<AnalyticsTracker> trackers;

    public static AnalyticsManager instance;

    /**
     * Creation is guarded by the class lock, so concurrent first calls end up sharing one manager.
     */
    public static AnalyticsManager getInstance(){
        synchronized (AnalyticsManager.class) {
            if (instance == null) {
                instance = new AnalyticsManager();
            }
        }
        return instance;
    }

    // Stops and drops the trackers whose channel appears in the configured list
    public void removeDisabledTrackers(){
        if (this.trackers == null) return;
        boolean shouldStop;
        // Removals are collected first and applied after the loop, because removing from an
        // ArrayList during a for-each over it throws ConcurrentModificationException.
        List<AnalyticsTracker> needStops = new ArrayList<>();
        for (AnalyticsTracker tracker : trackers) {
            shouldStop = false;
            // Only Facebook and Firebase trackers are checked against the closed list; an
            // AppsFlyer tracker is never pruned here.
            if (tracker instanceof FacebookTracker) {
                if (DialogManager.containsValue(ApiUrls.getCloseAdChannels(), "facebook")) shouldStop = true;
            }
            if (tracker instanceof FirebaseTracker) {
                if (DialogManager.containsValue(ApiUrls.getCloseAdChannels(), "firebase")) shouldStop = true;
            }
            if (shouldStop) {
                tracker.stop();
                needStops.add(tracker);
            }
        }
        for (AnalyticsTracker tracker : needStops) {
            trackers.remove(tracker);
        }
    }

    public void init(Application application){

        // An existing list is kept, so a second init call appends another set of trackers and
        // initialises the earlier ones again.
        if (this.trackers == null){
            this.trackers = new ArrayList<>();
        }

        try {
            // The tracker is built only when the SDK class can be loaded; ClassNotFoundException
            // just skips it, so a missing optional dependency adds nothing.
            Class.forName("com.facebook.appevents.AppEventsLogger");
            AnalyticsTracker tracker = new FacebookTracker();
            trackers.add(tracker);
        } catch (ClassNotFoundException ignored) {

        }
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            AnalyticsTracker tracker = new FirebaseTracker();
            trackers.add(tracker);
        } catch (ClassNotFoundException ignored) {

        }
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
            AnalyticsTracker tracker = new AppsFlyerTracker();
            trackers.add(tracker);
        } catch (ClassNotFoundException ignored) {

        }

        if (trackers == null || trackers.isEmpty()) return;
        for (AnalyticsTracker tracker : this.trackers) {
            tracker.init(application);
        }
    }

    public void stop() {
        if (this.trackers == null) return;
        for (AnalyticsTracker tracker : this.trackers) {
            tracker.stop();
        }
    }

    public void logPurchase(OrderInfo orderInfo, String orderId, double amount){
        if (this.trackers == null) return;
        for (AnalyticsTracker tracker : this.trackers) {
            tracker.logPurchase(orderInfo, orderId, amount);
        }
    }

    public void logEvent(String eventId, Map<String, Object> map){
        // Null or empty event ids are dropped before they are logged or forwarded.
        if (TextUtils.isEmpty(eventId)) return;
        SdkLogger.log("logEvent {key:" + eventId + ",values:" + (map == null ? "null" : map.toString()) + "}");
        if (this.trackers == null) return;
        for (AnalyticsTracker tracker : this.trackers) {
            tracker.trackEvent(eventId, map);
        }
    }
}
