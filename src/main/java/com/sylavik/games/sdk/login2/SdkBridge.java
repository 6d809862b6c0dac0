/*
 * Exposes UJoySDK to a host through static methods that take and return plain strings, JSON and
 * booleans. An activity kept in a weak reference supplies the context for each call that needs
 * one, and those calls return early when no live activity is remembered. SDK results come back as
 * one EventListener call per outcome, named by a string id and carrying a string or a JSONObject.
 * initSdk installs that listener, replays events queued before it, remembers the activity and
 * registers the SDK callbacks. After a successful init, sdkInitialized makes any later call skip
 * the SDK setup.
 */
package com.sylavik.games.sdk.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.sylavik.games.sdk.UJoyLoginCallback;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.UjoyInitCallback;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.callback.EventListener;
import com.sylavik.games.sdk.util.MainThread;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkBridge {
    /**
     * Becomes true only in the init success callback, so a failed init leaves it false and the
     * next initSdk repeats the whole setup.
     */
    public static boolean sdkInitialized = false;
    public static EventListener eventCallback = null;
    /**
     * initSdk sets this even when its callback is null. From then on dispatchEvent sends straight
     * to eventCallback and drops events while that is null, instead of queueing them.
     */
    public static boolean eventDispatchReady = false;
    /**
     * Keyed by event id, so a second queued event with the same id replaces the first, and replay
     * follows HashMap order rather than the order the events were sent.
     */
    public static HashMap<String, Object> pendingEvents = null;
    /**
     * Weak, so remembering an activity does not keep it alive; once the activity is collected,
     * getCurrentActivity returns null until another one is remembered.
     */
    public static WeakReference<Activity> activityRef = null;

    /**
     * Returns the value just stored, so a caller can set and test it in one expression.
     */
    public static boolean setSdkInitialized(boolean ready) {
        sdkInitialized = ready;
        return sdkInitialized;
    }

    public static void bindAccount() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        UJoySDK.bindAccount(currentActivity);
    }

    // Returns the first non-paused activity known to ActivityThread, looked up by reflection
    public static Activity findResumedActivity() {
        // Any reflection failure ends the search and returns null, including a record class that
        // lacks the expected fields. When several activities are unpaused, the map's iteration
        // order decides which one is returned.
        try {
            java.lang.Class<?> activityThreadClass = java.lang.Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Object activities = activitiesField.get(activityThread);
            java.util.Map<?, ?> activityMap = (java.util.Map<?, ?>) activities;
            for (Object activityRecord : activityMap.values()) {
                java.lang.Class<?> recordClass = activityRecord.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (pausedField.getBoolean(activityRecord)) {
                    continue;
                }
                Field activityField = recordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                return (Activity) activityField.get(activityRecord);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static Activity getCurrentActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public static void login() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The activity is read on the calling thread, and the login itself is posted to
        // MainThread.
        MainThread.post(() -> UJoySDK.accountLogin(activity));
    }

    public static void showUserCenter() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        UJoySDK.showUserCenter(activity);
    }

    public static int getLoginType() {
        return UJoySDK.ujoyLoginType();
    }

    public static void showStoreReview() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        UJoySDK.storeReview(activity);
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void showFaqs(String configJson) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }

        // Each top-level value is read with getString, so numbers and booleans arrive as text.
        // Empty input, or an object with no keys, leaves the map null. A parse error is logged,
        // and whatever was collected so far is passed on.
        HashMap<String, Object> metaData = null;
        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject jsonObject = new JSONObject(configJson);
                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    if (metaData == null)
                        metaData = new HashMap<>();
                    metaData.put(key, value);
                }
            } catch (Exception e) {
                logger.severe(e.toString());
            }
        }
        UJoySDK.showFaqs(activity, metaData);
    }

    public static void logout() {
        // Unlike the other UI calls, logout needs no remembered activity.
        MainThread.post(UJoySDK::logout);
    }

    public static void subscribeToTopic(String topic) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        UJoySDK.subscribeToTopic(activity, topic);
    }

    public static EventListener getEventCallback() {
        return eventCallback;
    }

    /**
     * The logger is named after SdkBootstrap instead of this class, so its records appear under
     * that name.
     */
    public static final Logger logger = Logger.getLogger(SdkBootstrap.class.getName());

    public static void shareToIns(String path) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        UJoySDK.shareToIns(activity, path);
    }

    public static void rememberActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activityRef == null) {
            activityRef = new WeakReference<>(activity);
            return;
        }
        // A different live activity replaces the remembered one, and a collected one is also
        // replaced, while passing the same activity leaves it untouched. For example, holding A
        // and passing B clears A and stores B.
        Activity current = activityRef.get();
        if (current != null && current != activity) {
            activityRef.clear();
        }
        if (activityRef.get() == null) {
            activityRef = new WeakReference<>(activity);
        }
    }

    // Events sent before initSdk are kept until a callback is set
    public static void dispatchEvent(String eventId, JSONObject params) {
        if (eventDispatchReady) {
            if (eventCallback != null) {
                eventCallback.onEvent(eventId, params);
            }
        } else {
            if (pendingEvents == null) {
                pendingEvents = new HashMap<>();
            }
            pendingEvents.put(eventId, params);
        }
    }

    public static void shareToFacebook(String shareString) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The share callback reads the listener when the result arrives, so it reaches whichever
        // listener is installed at that moment.
        UJoySDK.shareToFacebook(activity, shareString, new UjoyShareCallback() {
            @Override
            public void shareFail(String errorMessage) {
                if (getEventCallback() != null) {
                    // On failure the SDK's message is the payload; success sends an empty string.
                    getEventCallback().onEvent("share_fail", errorMessage);
                }
            }

            @Override
            public void shareSuccess() {
                if (getEventCallback() != null) {
                    getEventCallback().onEvent("share_success", "");
                }
            }
        });
    }

    public static void querySkuDetails(String ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // The ids are split on commas without trimming, so "a, b" asks for "a" and " b".
        List<String> skuList = java.util.Arrays.asList(ids.split(","));
        // The callback reads eventCallback when the result arrives, not when the query starts.
        UJoySDK.querySkuDetails(skuList, (responseCode, productDetailsList) -> {
            if (eventCallback == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                // A failed response or a null list still sends query_detail, with an empty
                // skuList.
                if (responseCode == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                    for (ProductDetails skuDetail : productDetailsList) {
                        JSONObject object = new JSONObject();
                        object.put("productId", skuDetail.getProductId());
                        object.put("title", skuDetail.getTitle());
                        object.put("description", skuDetail.getDescription());
                        ProductDetails.OneTimePurchaseOfferDetails details =
                                skuDetail.getOneTimePurchaseOfferDetails();
                        // Products without a one-time offer, such as subscriptions, are sent
                        // without price fields.
                        if (details != null) {
                            object.put("formattedPrice", details.getFormattedPrice());
                            // price is whole currency units rounded from micros: 990000 micros
                            // becomes 0.99 and rounds to 1, and 4990000 becomes 4.99 and rounds to
                            // 5.
                            object.put("price", Math.round(details.getPriceAmountMicros() * 0.000001));
                            object.put("price_currency_code", details.getPriceCurrencyCode());
                        }
                        jsonArray.put(object);
                    }
                }
                jsonObject.put("skuList", jsonArray);
                eventCallback.onEvent("query_detail", jsonObject);
            } catch (Exception e) {
                logger.severe(e.toString());
            }
        });
    }

    public static boolean isViewShown() {
        return SdkState.isViewShown();
    }

    public static void initSdk(Activity activity, String appkey, EventListener callback) {
        eventCallback = callback;
        eventDispatchReady = true;
        // The listener is stored and the queue replayed before the early return below, so a
        // repeated call after success still replaces the listener even though the SDK setup is
        // skipped.
        if (pendingEvents != null && callback != null) {
            for (Map.Entry<String, Object> entry : pendingEvents.entrySet()) {
                callback.onEvent(entry.getKey(), entry.getValue());
            }
            pendingEvents.clear();
        }

        // A null activity skips everything below, including rememberActivity, so the
        // activity-dependent calls keep returning early.
        if (sdkInitialized || activity == null) {
            return;
        }

        rememberActivity(activity);
        // The init, pay and view-shown callbacks capture this call's listener, while the login
        // callback reads eventCallback each time. So only login events follow a listener replaced
        // by a later initSdk.
        UJoySDK.initSdk(activity, appkey, new UjoyInitCallback() {
            @Override
            public void onInitFail(String errorMessage) {
                if (callback != null) {
                    callback.onEvent("init_fail", errorMessage);
                }
            }

            @Override
            public void onInitSuccess() {
                setSdkInitialized(true);
                // The flag is set before the listener runs, so a listener reacting to init_success
                // already sees the bridge as initialized.
                if (callback != null) {
                    callback.onEvent("init_success", "init success");
                }
            }
        });

        UJoySDK.setLoginCallback(new UJoyLoginCallback() {
            @Override
            public void onBindSuccess() {
                if (getEventCallback() != null) {
                    getEventCallback().onEvent("bind_success", "");
                }
            }

            @Override
            public void onLoginFail(String reason) {
                if (getEventCallback() != null) {
                    getEventCallback().onEvent("login_fail", reason);
                }
            }

            @Override
            public void onLoginSuccess(LoginResult loginResult) {
                if (getEventCallback() == null) {
                    return;
                }

                try {
                    // Null LoginResult fields are left out, because JSONObject.put with a null
                    // value removes the key. A JSONException while building the payload is logged,
                    // and no login_success is sent.
                    JSONObject object = new JSONObject();
                    object.put("mode", loginResult.getMode());
                    object.put("openId", loginResult.getOpenId());
                    object.put("token", loginResult.getToken());
                    object.put("unionId", loginResult.getUnionId());
                    object.put("email", loginResult.getEmail());
                    object.put("facebookId", loginResult.getFacebookId());
                    object.put("naverId", loginResult.getNaverId());
                    object.put("googleId", loginResult.getGoogleId());
                    object.put("signature", loginResult.getSignature());
                    object.put("payed", loginResult.getPayed());
                    object.put("time", loginResult.getTime());
                    getEventCallback().onEvent("login_success", object);
                } catch (Exception e) {
                    getLogger().severe(e.toString());
                }
            }

            @Override
            public void onLogoutFail(String errorMessage) {
                if (getEventCallback() != null) {
                    getEventCallback().onEvent("logout_fail", errorMessage);
                }
            }

            @Override
            public void onLogoutSuccess() {
                if (getEventCallback() != null) {
                    getEventCallback().onEvent("logout_success", "");
                }
            }
        });

        UJoySDK.setPayCallback((status, msg, orderId) -> {
            if (callback != null) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("payStatus", status);
                    data.put("msg", msg);
                    // A null orderId is sent as an empty string, so the key is always present in
                    // the payload.
                    data.put("orderId", orderId == null ? "" : orderId);
                    callback.onEvent("pay_callback", data);
                } catch (Exception e) {
                    logger.severe(e.toString());
                }
            }
        });

        UJoySDK.setIsViewShownChangedCallback(isViewShown -> {
            if (callback != null) {
                callback.onEvent("isViewShown_changed", isViewShown ? "1" : "0");
            }
        });
    }

    public static void pay(String payInfoJson) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // Parsing happens inside the posted task, so a malformed payInfoJson is only logged there
        // and no purchase starts.
        MainThread.post(() -> {
            try {
                OrderInfo orderInfo = new OrderInfo();
                JSONObject object = new JSONObject(payInfoJson);
                orderInfo.fromJsonObject(object);
                UJoySDK.pay(activity, orderInfo);
            } catch (JSONException e) {
                logger.severe(e.toString());
            }
        });
    }

    public static void showConversation(String faqConfigJson) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // Builds the metadata exactly as showFaqs does.
        HashMap<String, Object> metaData = null;
        if (!TextUtils.isEmpty(faqConfigJson)) {
            try {
                JSONObject jsonObject = new JSONObject(faqConfigJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);
                    if (metaData == null)
                        metaData = new HashMap<>();
                    metaData.put(key, value);
                }
            } catch (Exception e) {
                logger.severe(e.toString());
            }
        }
        UJoySDK.showConversation(activity, metaData);
    }

    public static boolean handleBackPressed() {
        // With no remembered activity this returns true without asking the SDK; otherwise the
        // SDK's answer is passed through.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return true;
        }
        return UJoySDK.handleBackPressed(activity);
    }

    public static void trackEvent(String name, String valueJson) {
        // Events without a name are dropped. Tracking needs no activity, and the value map uses
        // the same getString conversion as showFaqs.
        if (TextUtils.isEmpty(name)){
            return;
        }
        Map<String, Object> value = null;
        if (!TextUtils.isEmpty(valueJson)) {
            try {
                JSONObject jsonObject = new JSONObject(valueJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String val = jsonObject.getString(key);
                    if (value == null)
                        value = new HashMap<>();
                    value.put(key, val);
                }
            } catch (Exception e) {
                logger.severe(e.toString());
            }
        }
        UJoySDK.trackEvent(name,value);
    }

    public static void openWebView(String url) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        UJoySDK.openWebView(activity, url);
    }
}
