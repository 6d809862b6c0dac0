/*
 * Runs SDK start-up and the entry into login. initWithCallback prepares crash handling, the cached
 * account and local storage, then fetches the router config from the server, falling back to the
 * copy saved in prefs. It then calls startSdkFlow, which sets initialized and starts analytics,
 * FCM and Helpshift. startLogin and startAccountLogin do nothing until initialized is set;
 * startLogin then passes through a maintenance notice, a one-time terms view and a queue-based
 * rate limit before tryAutoLogin either validates the cached account or shows the login view. Each
 * SDK screen is laid over the activity with addContentView, and SdkState's viewShown flag tells
 * handleBackPressed whether one is up.
 */
package com.sylavik.games.sdk.login2;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyInitCallback;
import com.sylavik.games.sdk.activity.UjoyProtocolActivity;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.analytics.EventReporter;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.api.Callback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.data.RemoteConfig;
import com.sylavik.games.sdk.dialog.AgreeTermsView;
import com.sylavik.games.sdk.dialog.HintDialog;
import com.sylavik.games.sdk.dialog.QueueView;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.util.MainThread;
import com.sylavik.games.sdk.util.PrefsUtil;
import com.sylavik.games.sdk.util.SdkLogger;
import com.sylavik.games.sdk.view.LoginView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkBootstrap {
    /**
     * Receives severe-level reports for errors that are caught and not passed on.
     */
    public static final Logger logger = Logger.getLogger(SdkBootstrap.class.getName());
    /**
     * Set to true only by startSdkFlow; no shown code sets it back, not even shutdown.
     */
    public static boolean initialized;

    /**
     * The cached account is loaded before the domain fetch so onSuccess can tell whether one
     * exists; both callback branches report onInitSuccess, so the init callback never sees a
     * failure from this method.
     */
    public static void initWithCallback(final Activity activity, final UjoyInitCallback initCallback) {
        CrashHandler.getInstance().init(activity.getApplicationContext());
        AnalyticsManager.getInstance().logEvent("sdk_init_start", null);
        LoginManager2.getInstance().loadCachedAccount(activity);
        LocalStorage.getInstance().init(activity);
        // Read before the fetch, so it holds the config from an earlier launch and can serve as
        // the fallback.
        final String cachedRouter = PrefsUtil.getString(activity, PayConstants.KEY_ROUTER);
        SdkApi.fetchDomain(new Callback<String>() {
            @Override
            public void onSuccess(String router) {
                // The cache is rewritten only when empty or when the hash codes differ; it is
                // written before parsing, so a response that later fails to parse still replaces
                // the saved copy.
                if (TextUtils.isEmpty(cachedRouter) || router.hashCode() != cachedRouter.hashCode()) {
                    PrefsUtil.putString(activity, PayConstants.KEY_ROUTER, router);
                }
                try {
                    RemoteConfig config = new RemoteConfig();
                    config.fromJsonObject(new JSONObject(router));
                    ApiUrls.applyRemoteConfig(config);
                    if (LoginManager2.getInstance().getAccount() == null) {
                        // The queue check runs only for a user with no cached account.
                        SdkApi.checkQueue();
                    }
                } catch (Exception e) {
                    // Fall back to the last router config that was cached
                    parseRouterConfig(cachedRouter);
                } finally {
                    // Runs whether the new config parsed or the cached one was used, so start-up
                    // always continues.
                    startSdkFlow(activity);
                    if (initCallback != null) {
                        initCallback.onInitSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int err) {
                // With nothing cached, parsing fails inside parseRouterConfig and is only logged.
                parseRouterConfig(cachedRouter);
                startSdkFlow(activity);
                if (initCallback != null) {
                    initCallback.onInitSuccess();
                }
            }
        });
    }

    /**
     * Opens the login view directly, skipping the maintenance, terms and queue checks of
     * startLogin; it shares the "accountLogin" throttle key with startLogin, so the two are
     * throttled together.
     */
    public static void startAccountLogin(final Activity activity) {
        if (!initialized) return;
        if (!ClickThrottle.isThrottled("accountLogin", 1000)) {
            SdkState.setViewShown(true);
            showLoginView(activity);
        }
    }

    public static void startLogin(final Activity activity) {
        if (!initialized) return;
        if (ClickThrottle.isThrottled("accountLogin", 1000)) return;
        // Marked shown before any branch, so the maintenance and terms paths leave the flag set
        // while their views are up.
        SdkState.setViewShown(true);

        // Maintenance status 1 shows the maintenance notice and stops; confirming reports
        // onLoginFail with the same text, and cancel does nothing.
        int maintenanceStatus = ApiUrls.getMaintenanceStatus();
        if (maintenanceStatus == 1) {
            final HintDialog hint = new HintDialog(activity, HintDialog.TYPE_ANNOUNCEMENT, ApiUrls.getMaintenanceNotice(),
                    new HintDialog.HintListener() {
                        @Override
                        public void onConfirm() {
                            if (SdkState.getLoginCallback() != null) {
                                SdkState.getLoginCallback().onLoginFail(ApiUrls.getMaintenanceNotice());
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            activity.addContentView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return;
        }

        int shownCount = PrefsUtil.getInt(activity, PayConstants.KEY_LOGIN_SHOW_NUM);
        // A stored count of 0 means the terms were never agreed; onAgreed stores 1, so the terms
        // view appears only until the user agrees once.
        if (shownCount == 0) {
            final AgreeTermsView terms = new AgreeTermsView(activity, new AgreeTermsView.AgreeTermsListener() {
                @Override
                public void onViewDocument(int type) {
                    // Type 1 opens the user agreement; any other type opens the privacy policy.
                    String url = type == 1 ? ApiUrls.getUserAgreementUrl() : ApiUrls.getPrivacyUrl();
                    UjoyProtocolActivity.start(activity, url);
                }

                @Override
                public void onAgreed() {
                    AnalyticsManager.getInstance().logEvent("sdk_policy", null);
                    PrefsUtil.putInt(activity.getApplicationContext(), PayConstants.KEY_LOGIN_SHOW_NUM, 1);
                    // After agreeing, the same rate limit applies before auto-login as on the
                    // normal path.
                    if (!checkLoginRateLimit(activity)) {
                        tryAutoLogin(activity);
                    }
                }
            });
            activity.addContentView(terms, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return;
        }

        if (checkLoginRateLimit(activity)) {
            return;
        }

        tryAutoLogin(activity);
    }

    /**
     * Logs first_login on the first call per install. With no cached account or an empty open id
     * it shows the login view; otherwise it checks the cached token on the server behind a loading
     * view. On a failure other than code 10499 the account is cleared and the method calls itself,
     * which then finds no account and shows the login view, so the retry goes only one level deep.
     */
    public static void tryAutoLogin(final Activity activity) {
        int loginOpened = PrefsUtil.getInt(activity, PayConstants.KEY_LOGIN_OPEN);
        if (loginOpened == 0) {
            PrefsUtil.putInt(activity, PayConstants.KEY_LOGIN_OPEN, 1);
            AnalyticsManager.getInstance().logEvent("first_login", null);
        }

        LoginResult result = LoginManager2.getInstance().getAccount();
        if (result == null || TextUtils.isEmpty(result.getOpenId())) {
            showLoginView(activity);
            return;
        }

        AnalyticsManager.getInstance().logEvent("click_auto", null);

        // Both callbacks dismiss this view before doing anything else.
        final View loading = View.inflate(activity, R.layout.ujoy_view_loading, null);
        activity.addContentView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        SdkApi.checkLoginToken(result.getMode(), new Callback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult data) {
                DialogManager.dismiss(loading);
                LoginManager2.getInstance().handleLoginResult(data, activity, true);
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                DialogManager.dismiss(loading);
                // Code 10499 only hides the loading view and clears viewShown: the account is kept
                // and no message or login view is shown.
                if (code == 10499) {
                    SdkState.setViewShown(false);
                    return;
                }
                // Positive codes map to SDK text; zero or negative codes fall back to the
                // exception message.
                String message = code > 0 ? ErrorMessages.getErrorMessage(code) : throwable.getMessage();
                DialogManager.showToast(activity.getApplicationContext(), message);
                LoginManager2.getInstance().clearAccount();
                tryAutoLogin(activity);
            }
        });
    }

    /**
     * Returns true when the caller must not continue. A queue number above the busy threshold fails
     * immediately. Above the failure threshold, a wait is enforced instead.
     */
    public static boolean checkLoginRateLimit(final Activity activity) {
        // The lower threshold is tested first, so a queue number at or below it returns false with
        // no view and no wait.
        if (SdkState.getQueueNumber() > ApiUrls.getThresholdMin()) {
            if (SdkState.getQueueNumber() > ApiUrls.getThresholdMax()) {
                String msg = activity.getApplicationContext().getString(R.string.ujoy_string_server_busy_hint);
                if (SdkState.getLoginCallback() != null) {
                    SdkState.getLoginCallback().onLoginFail(msg);
                }
                DialogManager.showToast(activity.getApplicationContext(), msg);
                // Clearing the flag lets handleBackPressed return true again, since no SDK view is
                // left up.
                SdkState.setViewShown(false);
                return true;
            }

            // Wait is the queue number × 100 ms minus the time since it was received. Example:
            // queue 50 gives 5000 ms; 1200 ms after it arrived, 3800 ms remain, shown as 4000 ms.
            // With no receive time the full delay applies.
            long delay = SdkState.getQueueNumber() * 100L;
            long now = System.currentTimeMillis();
            if (SdkState.getQueueTime() > 0L) {
                delay -= now - SdkState.getQueueTime();
            }
            // Once the elapsed time has covered the wait, e.g. queue 20 (2000 ms) received 2500 ms
            // ago, login proceeds at once.
            if (delay <= 0L) {
                return false;
            }
            // Round the remaining wait up to whole seconds
            long toShow = delay % 1000L > 0L ? (delay / 1000L + 1L) * 1000L : delay;
            final QueueView queue = new QueueView(activity, toShow, new QueueView.QueueListener() {
                @Override
                public void onQueueFinished() {
                    // When the countdown ends the rate limit is not checked again; auto-login
                    // starts directly.
                    tryAutoLogin(activity);
                }
            });
            activity.addContentView(queue, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return true;
        }
        return false;
    }

    /**
     * False for a null, finishing or destroyed activity.
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Releases storage, payment, third-party login, callbacks and analytics; the initialized flag
     * stays true.
     */
    public static void shutdown(Activity activity) {
        LocalStorage.getInstance().close();
        PayManager.getInstance().reset();
        LoginManager2.getInstance().releaseThirdPartyDelegate();
        SdkState.clearCallbacks();
        AnalyticsManager.getInstance().stop();
    }

    /**
     * The layout root must be a LoginView for the cast; handleBackPressed later finds it by
     * R.id.ujoy_login_root.
     */
    public static void showLoginView(Activity activity) {
        AnalyticsManager.getInstance().logEvent("sdk_login_start", null);
        LoginView loginView = (LoginView) View.inflate(activity, R.layout.ujoy_view_login_root, null);
        loginView.setActionType(PayConstants.INTENT_ACTION_LOGIN);
        activity.addContentView(loginView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns true only when the caller may handle back itself. If a login view is present, its
     * own back handling is posted to the main thread and false is returned; otherwise the result
     * is the inverse of viewShown. An exception while looking up the view is logged and the
     * viewShown check still decides.
     */
    public static boolean handleBackPressed(Activity activity) {
        View loginView;
        try {
            if (activity != null && (loginView = activity.findViewById(R.id.ujoy_login_root)) != null) {
                MainThread.post(() -> ((LoginView) loginView).handleBackPressed());
                return false;
            }
        } catch (Exception e) {
            logger.severe(e.toString());
        }
        return !SdkState.isViewShown();
    }

    public static void startSdkFlow(Activity activity) {
        AnalyticsManager.getInstance().logEvent("sdk_init_gateway", null);
        // Setting the flag here, after the router config is settled, is what unlocks startLogin
        // and startAccountLogin.
        initialized = true;
        // open_complete is logged once per install; EventReporter gets the count after the write,
        // so 1 on first launch.
        int launchCount = PrefsUtil.getInt(activity, PayConstants.KEY_APP_OPEN);
        if (launchCount == 0) {
            AnalyticsManager.getInstance().logEvent("open_complete", null);
            PrefsUtil.putInt(activity, PayConstants.KEY_APP_OPEN, 1);
            launchCount = 1;
        }
        EventReporter.getInstance().start(activity, launchCount);
        subscribeFcmTopic(activity, "UJOY_NOTIFY");
        // Helpshift is installed only after the router config is applied, since initHelpshift
        // reads the customer-service channel from ApiUrls.
        initHelpshift(activity.getApplication());
        AnalyticsManager.getInstance().removeDisabledTrackers();
        AnalyticsManager.getInstance().logEvent("sdk_init_end", null);
    }

    /**
     * Returns quietly when Firebase Messaging is not on the classpath. The token listener notifies
     * only when a token callback is registered and the token differs from the one stored, so an
     * unchanged token on a later start is not reported again. If the calls throw because no
     * default Firebase app exists, the app is set up from the bundled asset, which calls this
     * method again.
     */
    public static void subscribeFcmTopic(final Activity activity, final String topic) {
        try {
            Class.forName("com.google.firebase.messaging.FirebaseMessaging");
        } catch (ClassNotFoundException e) {
            return;
        }
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (SdkState.getFcmTokenCallback() == null || !task.isSuccessful()) {
                    return;
                }
                String token = task.getResult();
                if (!token.equals(SdkState.getFcmToken())) {
                    SdkState.setFcmToken(token);
                    SdkState.getFcmTokenCallback().onSuccess(token);
                }
            });
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    SdkLogger.log("FCM subscribeToTopic success");
                }
            });
        } catch (Exception e) {
            String msg = e.getMessage();
            // No default Firebase app: set one up from the bundled config and retry
            if (msg.contains("Default FirebaseApp is not initialized in this process")) {
                initFirebaseFromAssets(activity, topic);
            }
        }
    }

    /**
     * Reads the bundled JSON asset, joining lines without separators, and looks for the client
     * whose package_name equals this app's package. From that client it takes the app id and the
     * first API key's current_key, and from project_info the sender number, storage bucket and
     * project id; the database URL is built from the project id on the firebaseio.com host. If no
     * client matches, it returns without setting anything up; any error is logged.
     */
    public static void initFirebaseFromAssets(Activity activity, String topic) {
        InputStreamReader reader = null;
        BufferedReader buffered = null;
        try {
            StringBuilder content = new StringBuilder();
            AssetManager assets = activity.getAssets();
            reader = new InputStreamReader(assets.open("google-services-desktop.json"), StandardCharsets.UTF_8);
            buffered = new BufferedReader(reader);
            String line;
            while ((line = buffered.readLine()) != null) {
                content.append(line);
            }

            JSONObject json = new JSONObject(content.toString());
            JSONArray clients = json.getJSONArray("client");
            for (int i = 0; i < clients.length(); i++) {
                JSONObject client = (JSONObject) clients.get(i);
                String pkg = client.getJSONObject("client_info")
                        .getJSONObject("android_client_info").getString("package_name");
                if (pkg.equals(activity.getPackageName())) {
                    String appId = client.getJSONObject("client_info").getString("mobilesdk_app_id");
                    String apiKey = ((JSONObject) client.getJSONArray("api_key").get(0)).getString("current_key");
                    JSONObject projectInfo = json.getJSONObject("project_info");
                    String sender = projectInfo.getString("project_number");
                    String bucket = projectInfo.getString("storage_bucket");
                    String projectId = projectInfo.getString("project_id");
                    String dbUrl = "https://" + projectId + ".firebaseio.com";
                    FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder()
                            .setApplicationId(appId)
                            .setApiKey(apiKey)
                            .setDatabaseUrl(dbUrl)
                            .setGcmSenderId(sender)
                            .setStorageBucket(bucket)
                            .setProjectId(projectId)
                            .build());
                    // Retries the subscription now that a default app exists.
                    subscribeFcmTopic(activity, topic);
                    return;
                }
            }
        } catch (Exception e) {
            logger.severe(e.toString());
        } finally {
            // Both readers are closed separately, each failure logged, so one failing close does
            // not skip the other.
            if (buffered != null) {
                try {
                    buffered.close();
                } catch (IOException e) {
                    logger.severe(e.toString());
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.severe(e.toString());
                }
            }
        }
    }

    /**
     * If parsing fails the error is logged and ApiUrls is left unchanged, since applyRemoteConfig
     * is never reached.
     */
    public static void parseRouterConfig(String response) {
        try {
            RemoteConfig config = new RemoteConfig();
            config.fromJsonObject(new JSONObject(response));
            ApiUrls.applyRemoteConfig(config);
        } catch (Exception e) {
            logger.severe(e.toString());
        }
    }

    /**
     * Installs Helpshift only when the remote customer-service channel is "helpshift" and the
     * Helpshift class is on the classpath; either failing check returns without effect.
     */
    public static void initHelpshift(Application application) {
        boolean hasHelpshift = true;
        try {
            Class.forName("com.helpshift.Helpshift");
        } catch (ClassNotFoundException e) {
            hasHelpshift = false;
        }
        if (!"helpshift".equals(ApiUrls.getCustomerServiceChannel())) {
            return;
        }
        if (!hasHelpshift) {
            return;
        }
        HelpshiftSupport.install(application);
    }
}
