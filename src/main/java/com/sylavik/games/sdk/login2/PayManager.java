/*
 * Runs in-app purchases and sends completed receipts to the server. pay() creates a server order,
 * then passes it to the billing handler for the channel, and reports each stage through the
 * SdkState pay callback; payInProgress, lastCancelTime and loadingView are shared across those
 * steps. Google Play purchases (onBillingPurchase) and ONE store purchases (onPurchaseData) are
 * saved to LocalStorage and put on pendingQueue. processOrder then posts each one with a signed
 * body on a small thread pool and deletes the saved copy once the server answers code 0.
 * startPayFlow loads saved purchases and sets up the billing handler; after it has run once, reset
 * lets it run again.
 */
package com.sylavik.games.sdk.login2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.Purchase;
import com.gaa.sdk.iap.PurchaseData;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.UjoyGpSkuDetailsCallback;
import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.api.Callback;
import com.sylavik.games.sdk.api.SdkApi;
import com.sylavik.games.sdk.billing.BillingFactory;
import com.sylavik.games.sdk.billing.PurchaseCallback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.data.AccountInfo;
import com.sylavik.games.sdk.network.HttpResponse;
import com.sylavik.games.sdk.network.HttpUtil;
import com.sylavik.games.sdk.network.SafeRunnable;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.util.MainThread;
import com.sylavik.games.sdk.util.SdkLogger;
import com.sylavik.games.sdk.util.SignUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PayManager {

    /**
     * Created once by getInstance, under the class lock.
     */
    public static PayManager instance;
    /**
     * Billing client for the current channel; ensureHandler replaces it when the channel changes,
     * and reset destroys it.
     */
    public com.sylavik.games.sdk.billing.PayManager billingHandler;

    /**
     * Set at the start of pay() and cleared by each early return and by the success and failure
     * callbacks, so a second pay() call while one is open returns at once with no callback.
     */
    public boolean payInProgress;
    /**
     * Inflated once by showLoading and reused; hideLoading sets it back to null.
     */
    public View loadingView;
    /**
     * 订单发送失败，缓存起来，重复发送
     */
    public LinkedBlockingQueue<AccountInfo> pendingQueue;
    /**
     * Created by ensureExecutor on the first enqueueOrder; until then drainQueue does nothing.
     */
    public ThreadPoolExecutor executor;
    /**
     * Set by startPayFlow so that saved purchases are loaded only once, until reset clears it.
     */
    public boolean started;
    /**
     * Cap on busy worker threads: drainQueue and enqueueOrder start work only while
     * getActiveCount() is below it, and it is also the pool's maximum size.
     */
    public final int maxActive = 3;

    public PayManager() {
    }

    public static PayManager getInstance() {
        // Synchronizing on the class keeps two threads from each creating a manager.
        synchronized (PayManager.class) {
            if (instance == null) {
                instance = new PayManager();
            }
        }
        return instance;
    }

    /**
     * Also clears started, so the next startPayFlow reloads saved purchases and builds a new
     * billing handler; pendingQueue and executor are kept.
     */
    public void reset() {
        if (billingHandler != null) {
            billingHandler.destroy();
            billingHandler = null;
        }
        payInProgress = false;
        started = false;
    }

    /**
     * Takes one order off pendingQueue per call; processOrder's finally block calls it again when
     * a task ends, so the queue is worked off one order at a time.
     */
    public final void drainQueue() {
        if (executor == null) {
            return;
        }
        // poll removes the order, and it is not put back if the thread-count or retry check below
        // fails.
        final AccountInfo orderItem = pendingQueue.poll();
        if (orderItem == null || orderItem.getOrderId().isEmpty()) {
            return;
        }

        if (executor.getActiveCount() < maxActive) {
            if (orderItem.retriesLeft > 0) {
                processOrder(orderItem);
            }
        }
    }

    /**
     * Two core threads, at most three, a two-slot work queue and a four-second idle timeout, with
     * core threads allowed to time out too. Tasks fill the two core threads first, then the two
     * queue slots, then the third thread; a sixth concurrent task makes DiscardOldestPolicy drop
     * the oldest waiting task and queue the new one.
     */
    public final void ensureExecutor() {
        if (executor == null) {
            int numberThreads = 2;
            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(numberThreads);
            executor = new ThreadPoolExecutor(numberThreads, maxActive, 4, TimeUnit.SECONDS, queue);
            executor.allowCoreThreadTimeOut(true);
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    public final void hideLoading() {
        // DialogManager removes the view; clearing the field makes the next showLoading inflate a
        // new one.
        DialogManager.dismiss(loadingView);
        loadingView = null;
    }

    /**
     * Time of the last server cancel made by cancelOrderIfOwner; pay() refuses new purchases for
     * 3000 ms after it, and 0 means no cancel has happened yet.
     */
    public long lastCancelTime = 0;

    /**
     * Orders whose openId differs from the logged-in openId are skipped without being queued
     * again.
     */
    public final void processOrder(final AccountInfo orderItem) {
        // Needs a logged-in account; buildSignedParams also takes the request token from this
        // account.
        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult == null || !loginResult.getOpenId().equals(orderItem.getOpenId())) {
            return;
        }
        // The request runs on the pool, not on the caller's thread.
        executor.execute(new SafeRunnable(() -> {
            boolean needSleep = false;
            try {
                final String body = buildSignedParams(orderItem);
                // TYPE_ONESTORE orders post to the ONE store completion URL; all others post to the
                // Google trade URL.
                final String url = orderItem.getMode() == PayConstants.TYPE_ONESTORE ? ApiUrls.getOnestoreCompleteUrl()
                        : ApiUrls.getGoogleTradeUrl();
                final HttpResponse response = HttpUtil.postBody(url, body, null);
                // A non-200 status leaves the saved purchase untouched, and the finally block
                // moves on to the next queued order.
                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    final String result = response.readBody();
                    SdkLogger.log("requestFinish result:" + result + "  " + orderItem.retriesLeft);
                    final int code = new JSONObject(result).optInt("code");
                    // Code 0 means the server accepted the receipt, so the saved copy is deleted;
                    // only orders marked verified (not restored) report payFinish 10, posted to
                    // the main thread.
                    if (code == 0) {
                        LocalStorage.getInstance().deletePurchase(orderItem.getOrderId());
                        if (orderItem.isVerified() && SdkState.getPayCallback() != null) {
                            MainThread.post(() -> SdkState.getPayCallback().payFinish(10, "", orderItem.getOrderId()));
                        }
                    } else if (code == ErrorMessages.ERROR_30007) {
                        // Retryable code: the worker sleeps for a delay chosen by retriesLeft,
                        // then counts down. With retriesLeft 3, three such answers give delays for
                        // 3, 2 and 1; the count then reaches 0, and the order stays in
                        // LocalStorage without being resent.
                        Thread.sleep(DialogManager.getRetryDelay(orderItem.retriesLeft));
                        --orderItem.retriesLeft;
                        needSleep = true;
                    } else {
                        // Any other code goes to consumeOnError, which decides whether the saved
                        // purchase is kept.
                        consumeOnError(orderItem.getOrderId(), code);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // A retry calls processOrder again, which submits a fresh task from this worker;
                // otherwise, including after an exception, the next queued order is started.
                if (orderItem.retriesLeft > 0 && needSleep) {
                    processOrder(orderItem);
                } else {
                    drainQueue();
                }
            }
        }));
    }

    /**
     * Builds the form body: common config fields, the receipt fields for the order's mode, openId,
     * the current account's token and orderId, then a signature over exactly those entries using
     * the config signKey.
     */
    public final String buildSignedParams(AccountInfo pendingOrder) {
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", SdkState.getSdkConfig().channel);
        params.put("deviceId", SdkState.getSdkConfig().deviceId);
        params.put("gameId", SdkState.getSdkConfig().gameId);
        // Google Play orders carry the raw signature and purchase JSON; ONE store orders carry the
        // v7_-prefixed purchase token set in onPurchaseData.
        if (pendingOrder.getMode() == PayConstants.TYPE_GOOGLE_PLAY) {
            params.put("inapp_data_signature", pendingOrder.getSignature());
            params.put("inapp_purchase_data", pendingOrder.getPurchaseData());
        } else {
            params.put("purchaseId", pendingOrder.getPurchaseId());
        }
        params.put("openId", pendingOrder.getOpenId());
        params.put("token", LoginManager2.getInstance().getAccount().getToken());

        params.put("orderId", pendingOrder.getOrderId());
        params.put("signature", SignUtil.sign(params, SdkState.getSdkConfig().signKey));

        // Added after signing, so transactionId is sent but is not covered by the signature.
        if (pendingOrder.getMode() == PayConstants.TYPE_ONESTORE) {
            params.put("transactionId", pendingOrder.getPurchaseId());
        }
        // The signature was computed over the raw value; only the transmitted value is URL-encoded
        // here.
        if (pendingOrder.getMode() == PayConstants.TYPE_GOOGLE_PLAY) {
            try {
                //对特殊字符转义
                params.put("inapp_data_signature", URLEncoder.encode(pendingOrder.getSignature(), "utf8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return DialogManager.toQueryString(params);
    }

    /**
     * Always switches the handler to Google Play (TYPE_GOOGLE_PLAY), destroying a handler of
     * another channel.
     */
    public void querySkuDetails(List<String> skuList, UjoyGpSkuDetailsCallback listener) {
        ensureHandler(PayConstants.TYPE_GOOGLE_PLAY);
        billingHandler.querySkuDetails(skuList, listener);
    }

    /**
     * Queues saved purchases for sending and prepares the billing handler; the config channel
     * decides both whether this runs and which store is used.
     */
    public void startPayFlow(Context context) {
        // Channel ZY, in any letter case, skips the whole flow and leaves started false.
        if (SdkState.getSdkConfig().channel.equalsIgnoreCase("ZY")) {
            return;
        }

        // Runs once, until reset clears started.
        if (started) {
            return;
        }

        //Load pending orders
        List<AccountInfo> pendingQueue = LocalStorage.getInstance().getPurchases();
        // The local list shadows the field; each saved purchase reaches the field through
        // enqueueOrder, which skips duplicates.
        if (pendingQueue != null) {
            for (AccountInfo model : pendingQueue) {
                enqueueOrder(model);
            }
        }

        // started is set before the billing checks, so a non-Activity context or a missing billing
        // SDK is not retried until reset.
        started = true;

        if (context instanceof Activity) {
            // Channel OS selects ONE store; any other channel uses Google Play.
            int channel = SdkState.getSdkConfig().channel.equalsIgnoreCase("OS") ?
                    PayConstants.TYPE_ONESTORE : PayConstants.TYPE_GOOGLE_PLAY;
            if (!BillingFactory.isSdkAvailable(channel)) {
                SdkLogger.log(" the third pay sdk is not exist. ");
                return;
            }
            ensureHandler(channel);
            billingHandler.init((Activity) context);
        }
    }

    /**
     * Adds an order unless it is null or already queued (checked with contains), then starts at
     * most one send while fewer than maxActive threads are busy.
     */
    public void enqueueOrder(AccountInfo pendingOrder) {
        if (pendingOrder == null) {
            return;
        }
        if (pendingQueue == null) {
            // The queue is unbounded and is created on first use.
            pendingQueue = new LinkedBlockingQueue<>();
        }
        if (pendingQueue.contains(pendingOrder)) {
            return;
        }
        pendingQueue.offer(pendingOrder);
        ensureExecutor();
        if (executor.getActiveCount() < maxActive) {
            drainQueue();
        }
    }

    /**
     * Turns a ONE store purchase into a pending order, saves it and queues it for delivery to the
     * server.
     */
    public void onPurchaseData(PurchaseData purchaseData, boolean fromRestore) {

        final AccountInfo pendingOrder = new AccountInfo();
        pendingOrder.setMode(PayConstants.TYPE_ONESTORE);
        String devPayload = purchaseData.getDeveloperPayload();
        // The payload "a##b" gives orderId "a" and openId "b". Parts after the second are
        // ignored.
        if (devPayload.contains("##")) {
            String[] extras = devPayload.split("##");
            pendingOrder.setOrderId(extras[0]);
            pendingOrder.setOpenId(extras[1]);
        } else {
            pendingOrder.setOrderId(devPayload);
            pendingOrder.setOpenId(LoginManager2.getInstance().getAccount().getOpenId());
        }
        // Only purchases from a live flow, not restored ones, are marked verified, and that flag
        // is what makes processOrder report payFinish 10.
        if (!fromRestore) {
            pendingOrder.setVerified(true);
        }
        // buildSignedParams sends this value as both purchaseId and transactionId.
        pendingOrder.setPurchaseId("v7_" + purchaseData.getPurchaseToken());
        pendingOrder.setOsOrderId(purchaseData.getOrderId());
        // Saved before queueing; processOrder deletes it only after a code-0 reply or through
        // consumeOnError.
        LocalStorage.getInstance().savePurchase(pendingOrder);
        enqueueOrder(pendingOrder);
    }

    //for googleplay
    public void onBillingPurchase(Purchase purchase, boolean fromRestore) {

        AccountInfo pendingOrder = new AccountInfo();

        // Without account identifiers, orderId and openId stay unset.
        if (purchase.getAccountIdentifiers() != null) {
            String accountIdentifier = purchase.getAccountIdentifiers().getObfuscatedAccountId();

            if (accountIdentifier.contains("##")) {
                String[] extras = accountIdentifier.split("##");
                pendingOrder.setOrderId(extras[0]);
                pendingOrder.setOpenId(extras[1]);
            } else {
                pendingOrder.setOrderId(accountIdentifier);
                pendingOrder.setOpenId(LoginManager2.getInstance().getAccount().getOpenId());
            }
        }

        if (!fromRestore) {
            pendingOrder.setVerified(true);
        }

        pendingOrder.setMode(PayConstants.TYPE_GOOGLE_PLAY);
        // The signature and original JSON become the inapp_data_signature and inapp_purchase_data
        // fields in buildSignedParams.
        pendingOrder.setSignature(purchase.getSignature());
        pendingOrder.setPurchaseData(purchase.getOriginalJson());
        LocalStorage.getInstance().savePurchase(pendingOrder);
        enqueueOrder(pendingOrder);
    }

    public final void showLoading(Activity activity) {
        // Adds the loading overlay to the activity as a full-screen view, inflating it only when
        // none is held.
        if (loadingView == null) {
            loadingView = View.inflate(activity, R.layout.ujoy_view_loading, null);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(loadingView, params);
    }

    /**
     * 发起购物，一个购买请求2个在先。
     * 1笔在线订单,通知sdk服务器，先返回订单号，防止一次点击连续请求多次。
     * 2是调用第三方接口。返回结果，去通知客户端。成功或失败。
     *
     * @param orderInfo 支付订单
     * @param channel   渠道
     */
    public void pay(Activity activity, OrderInfo orderInfo, int channel) {
        // A call made while another purchase is open is ignored, with no callback.
        if (payInProgress) {
            return;
        }

        payInProgress = true;
        final long presentTime = System.currentTimeMillis();
        // Refuses a purchase within 3000 ms of a cancel: with lastCancelTime 10000 and now 12500,
        // the gap of 2500 is under the limit, so payFinish gets code 1 and the 20014 message.
        if (lastCancelTime > 0 && presentTime - lastCancelTime < 3000) {
            payInProgress = false;
            String error = activity.getString(R.string.ujoy_string_err_20014);
            SdkState.getPayCallback().payFinish(1, error, null);
            return;
        }

        if (activity == null) {
            String msg = "activity can't be null";
            SdkLogger.logError(msg);
            payInProgress = false;
            return;
        }

        LoginResult loginResult = LoginManager2.getInstance().getAccount();
        if (loginResult == null || !loginResult.isLoggedIn()) {
            String log = "you must login first.";
            SdkLogger.log(log);
            payInProgress = false;
            SdkState.getPayCallback().payFinish(1, log, null);
            return;
        }

        // Returns with only a log entry, and no pay callback, when the store library for the
        // channel is missing.
        if (!BillingFactory.isSdkAvailable(channel)) {
            SdkLogger.log(" the third pay sdk is not exist. ");
            payInProgress = false;
            return;
        }
        // Marks the SDK view as shown, which may notify the view-shown listener, before the
        // overlay appears.
        SdkState.setViewShown(true);
        showLoading(activity);
        // TYPE_MYCARD opens the returned result in a web view and never uses the billing handler.
        if (channel == PayConstants.TYPE_MYCARD) {
            SdkApi.createMycardOrder(orderInfo, new Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    hideLoading();
                    payInProgress = false;
                    SdkState.setViewShown(false);
                    UJoySDK.openWebView(activity, result);
                }

                @Override
                public void onFailure(Throwable error, int code) {
                    finishPay(activity, code, error.getMessage(), "");
                }
            });
            return;
        }
        // The handler must match the channel before createOrder's callback calls startPayment on
        // it.
        ensureHandler(channel);
        //调服务器接口，请求一笔唯一的订单号。
        SdkApi.createOrder(orderInfo, new Callback<String>() {
            @Override
            public void onSuccess(final String result) {
                // The result is "orderId##price": "A1##4.99" gives orderId A1, price 4.99 and
                // payFinish(21, "4.99", "A1"); a price of 0 sends an empty extra instead.
                final String[] parts = result.split("##");
                final String orderId = parts[0];//返回的是订单编号
                final double price = Double.parseDouble(parts[1]);

                //sdk下单结果回调给客户端
                if (SdkState.getPayCallback() != null) {
                    String extra = price > 0 ? parts[1] : "";
                    SdkState.getPayCallback().payFinish(21, extra, orderId);
                }

                //调起第三方支付。
                billingHandler.startPayment(activity, orderInfo, orderId, new PurchaseCallback() {
                    // On success the overlay is hidden, the purchase is logged to analytics and
                    // payFinish 20 is sent, all on the main thread, before the flags are cleared.
                    @Override public void onSuccess() {
                        MainThread.post(() -> {
                            hideLoading();
                            AnalyticsManager.getInstance().logPurchase(orderInfo, orderId, price);
                            if (SdkState.getPayCallback() != null) {
                                SdkState.getPayCallback().payFinish(20, "", orderId);
                            }
                            payInProgress = false;
                            SdkState.setViewShown(false);
                        });
                    }

                    // A failure is reported through finishPay on the main thread; the server order
                    // is cancelled only if the account that started pay() is still logged in, and
                    // that cancel also starts the 3000 ms cooldown.
                    @Override public void onFailure(int code, String message) {
                        MainThread.post(() -> finishPay(activity, code, message, orderId));
                        cancelOrderIfOwner(orderId, loginResult.getOpenId());
                    }

                    // onStart only hides the overlay; payInProgress stays set until success or
                    // failure.
                    @Override public void onStart() {
                        MainThread.post(() -> hideLoading());
                    }
                });
            }

            @Override
            public void onFailure(Throwable err, int code) {
                // Order creation failed, so there is no order id to report.
                finishPay(activity, code, err.getMessage(), null);
            }
        });
    }

    /**
     * 支付失败后取消订单，并记录时间，3秒内不能再次购物。
     *
     * @param orderId  订单号
     * @param openId   用户的标识
     */
    public final void cancelOrderIfOwner(final String orderId, String openId) {
        // An empty or null order id is ignored and does not start the cooldown.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        //只能是当前用户取消，其他用户请求忽略，
        if (LoginManager2.getInstance().getAccount().getOpenId().equals(openId)) {
            lastCancelTime = System.currentTimeMillis();
            SdkApi.cancelOrder(orderId);
        }
    }

    /**
     * Reuses the current handler when it supports the channel; otherwise destroys it and asks
     * BillingFactory for a new one. For example, a Google Play handler is replaced when pay() is
     * called for ONE store.
     */
    public final void ensureHandler(int channel) {
        if (billingHandler != null && !billingHandler.isSupported(channel)) {
            billingHandler.destroy();
            billingHandler = null;
        }
        if (billingHandler == null) {
            billingHandler = BillingFactory.createPaymentChannel(channel);
        }
    }

    /**
     * Common failure exit: a positive code maps to a stored message, while zero or negative uses
     * the given text; the message is shown, reported as payFinish 1, and the pay flags are
     * cleared.
     */
    public final void finishPay(Activity context, int payCode, String extra, String orderId) {
        hideLoading();
        String errorMsg;
        if (payCode > 0) {
            errorMsg = ErrorMessages.getErrorMessage(payCode);
        } else {
            errorMsg = extra;
        }
        DialogManager.showMessage(context.getApplicationContext(), errorMsg);
        if (SdkState.getPayCallback() != null) {
            SdkState.getPayCallback().payFinish(1, errorMsg, orderId);
        }
        payInProgress = false;
        SdkState.setViewShown(false);
    }

    /**
     * Called by processOrder for codes other than 0 and ERROR_30007; the range check is inclusive
     * at both ends, and a kept purchase stays in LocalStorage but is not re-queued here.
     */
    public final void consumeOnError(String orderId, int code) {
        //这些错误码保留待处理订单，其他错误删除。
        if ((code >= ErrorMessages.ERROR_10000 && code <= ErrorMessages.ERROR_10500) || code == ErrorMessages.ERROR_20004
                || code == ErrorMessages.ERROR_20005 || code == 30016) {
            return;
        }
        LocalStorage.getInstance().deletePurchase(orderId);
    }
}
