/*
 * Sends analytics events to the log endpoint through a bounded string queue drained by pool
 * threads. logEvent stores each event in LocalStorage before sending, then signs the parameters,
 * and enqueue turns them into a query string and starts a worker. Each upload deletes the stored
 * copy by its event_time when the server accepts it, then polls the next queued string.
 * resendStored rebuilds and re-signs stored events, so events that never got a success reply are
 * sent again when start runs.
 */
package com.sylavik.games.sdk.analytics;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.login2.LocalStorage;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.data.ChannelKey;
import com.sylavik.games.sdk.login2.PayConstants;
import com.sylavik.games.sdk.network.HttpResponse;
import com.sylavik.games.sdk.network.HttpUtil;
import com.sylavik.games.sdk.network.SafeRunnable;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.util.PrefsUtil;
import com.sylavik.games.sdk.util.SdkLogger;
import com.sylavik.games.sdk.util.SignUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Process-wide singleton. Events are kept in LocalStorage until the server accepts them, and are
 * resent from there on the next start.
 */
public class EventReporter {
    public static EventReporter instance;

    /**
     * Package name of the app, set in start and added to every queued event as app_id.
     */
    public String appId;
    /**
     * Holds at most 40 query strings; offer drops an event when the queue is full, though its copy
     * in LocalStorage remains for a later resend.
     */
    public LinkedBlockingQueue<String> eventQueue;
    public ThreadPoolExecutor executor;

    public static EventReporter getInstance() {
        synchronized (EventReporter.class) {
            if (instance == null) {
                instance = new EventReporter();
            }
        }

        return instance;
    }

    /**
     * 发送下一条队列数据
     */
    public final void sendNextEvent() {
        if (eventQueue == null || eventQueue.isEmpty()) {
            return;
        }

        String event =eventQueue.poll();
        upload(event);
    }

    public final void ensureExecutor() {
        if (executor == null) {
            // With 2 core and 4 max threads and room for only 2 waiting tasks, DiscardOldestPolicy
            // drops the oldest waiting task when all are busy; no event is lost, because tasks
            // carry none and only poll the shared queue.
            LinkedBlockingQueue<Runnable> workQueue =
                    new LinkedBlockingQueue<Runnable>(2);
            executor = new ThreadPoolExecutor(2, 4, 4L, TimeUnit.SECONDS,
                    workQueue);
            // Core threads also end after 4 idle seconds, so no thread stays alive between bursts.
            executor.allowCoreThreadTimeOut(true);
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    /**
     * Resends every stored event before anything new is logged. If no advertising id is known yet,
     * the resend runs once from the device id callback, and first_open waits until then.
     */
    public void start(Context context, int launchCount) {
        appId = context.getPackageName();
        if (TextUtils.isEmpty(SdkState.getAdvertisingId())) {
            UJoySDK.getDeviceId(context, result -> resendAll(context, launchCount));
            return;
        }
        resendAll(context, launchCount);
    }

    public final void resendAll(Context context, int launchCount) {
        List<ChannelKey> events = LocalStorage.getInstance().getEvents();
        if (events != null) {
            for (ChannelKey event : events) {
                resendStored(event);
            }
        }
        // Launch count 1 logs first_open once, then writes 2 to key_app_open.
        if (launchCount == 1) {
            logEvent("first_open", context);
            PrefsUtil.putInt(context, PayConstants.KEY_APP_OPEN, 2);
        }
    }

    public void logEvent(String event, Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", SdkState.getSdkConfig().gameId);
        params.put("platform", "android");
        params.put("event", event);
        params.put("device_id", SdkState.getSdkConfig().deviceId);

        // The same formatted time serves as event_time, as the stored record's time and as the
        // signing time, which lets upload find the record later.
        String reqTime = DialogManager.formatTime(System.currentTimeMillis());
        params.put("event_time", reqTime);

        // extra_info
        Map<String, Object> extra = new HashMap<>();
        extra.put("advertising_id", SdkState.getAdvertisingId());
        String android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        extra.put("android_id", android_id == null ? "" : android_id);
        extra.put("appsflyer_id", SdkState.getAppsFlyerUid());
        // open_id is included only when an account is logged in.
        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult != null) {
            extra.put("open_id", loginResult.getOpenId());
        }

        String extraInfo = new JSONObject(extra).toString();

        ChannelKey eventData = new ChannelKey(new JSONObject(params).toString(), extraInfo, reqTime);
        // The record is saved before signing, so it holds only the base fields; signature,
        // reqTime, extra_info, test and app_id are added again on each send.
        LocalStorage.getInstance().saveEvent(eventData);
        String signature = SignUtil.sign(params, reqTime);
        params.put("signature", signature);
        params.put("reqTime", reqTime);
        params.put("extra_info", extraInfo);
        // test is "1" only when the API domain contains "api-test".
        boolean isTest = ApiUrls.getApiDomain().contains("api-test");
        params.put("test", isTest ? "1" : "0");

        enqueue(params);
    }

    public final void resendStored(ChannelKey eventData) {
        try {
            JSONObject json = new JSONObject(eventData.body);
            HashMap<String, String> params = new HashMap<>();

            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = json.getString(key);
                params.put(key, value);
            }

            // The stored event_time is kept so the record can be deleted after upload, while
            // signature and reqTime use the current time.
            String reqTime = DialogManager.formatTime(System.currentTimeMillis());
            String signature = SignUtil.sign(params, reqTime);
            params.put("signature", signature);
            params.put("reqTime", reqTime);
            params.put("extra_info", eventData.extra);
            boolean isTest = ApiUrls.getApiDomain().contains("api-test");
            params.put("test", isTest ? "1" : "0");

            enqueue(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void enqueue(HashMap<String, String> params) {
        params.put("app_id", appId);

        if (eventQueue == null) {
            eventQueue = new LinkedBlockingQueue<>(40);
        }
        eventQueue.offer(DialogManager.toQueryString(params));

        ensureExecutor();
        // When 4 workers are active no task is added; the new string is picked up when a running
        // worker's upload chain polls it.
        if (executor.getActiveCount() < 4) {
            executor.execute(new SafeRunnable(() -> {
                if (eventQueue == null || eventQueue.isEmpty()) {
                    return;
                }
                String event = eventQueue.poll();
                upload(event);
            }));
        }
    }

    public final void upload(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }

        String body = "";
        try {
            HttpResponse response = HttpUtil.postBody(ApiUrls.getLogUrl(), params, null);
            // Only HTTP 200 with code 0 deletes the stored record; any other reply or an exception
            // leaves it for the next start.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                body = response.readBody();
                JSONObject res = new JSONObject(body);
                int code = res.optInt("code");
                if (code == 0) {
                    // The lazy match takes the text between event_time= and the next &, so the
                    // record is deleted only when another parameter follows event_time in the
                    // string.
                    Pattern pattern = Pattern.compile("event_time=(.*?)&");
                    Matcher matcher = pattern.matcher(params);
                    if (matcher.find()) {
                        LocalStorage.getInstance().deleteEvent(matcher.group(1));
                    }
                }
            }
        } catch (Exception ex) {
            body = ex.getMessage();
        } finally {
            // finally runs on every path, so each upload polls the next string and the worker
            // keeps draining until the queue is empty.
            SdkLogger.log("UjoyEventLog result:" + body);
            sendNextEvent();
        }
    }
}
