/*
 * Runs Google Play in-app purchases of consumable products through the Play Billing client. Each
 * public entry point (startPayment, init, querySkuDetails) either acts at once when connected or
 * queues an action code in pendingActions and calls connect; onBillingSetupFinished then drains
 * that queue. Purchase results come back through onPurchasesUpdated. Completed purchases are
 * reported to the login2 PayManager and then consumed, while consumedTokens stops the same token
 * from being handled twice before its consume succeeds. The fields are shared mutable state across
 * these asynchronous callbacks, and destroy resets them so the next call builds a new client.
 */
package com.sylavik.games.sdk.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyGpSkuDetailsCallback;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.login2.ClickThrottle;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.PayConstants;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.MainThread;
import com.sylavik.games.sdk.util.SdkLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

/**
 * 谷歌应用内购
 */
public class GooglePlayBilling implements PayManager, PurchasesUpdatedListener, ConsumeResponseListener {


    /**
     * Built lazily by connect and set back to null by destroy; every query method dereferences it,
     * so they are only reached after connect has built it.
     */
    public BillingClient billingClient;
    /**
     * True only after a setup result of OK, and false again on disconnect or destroy; it decides
     * whether calls run directly or wait in pendingActions.
     */
    public boolean connected = false;
    public UjoyGpSkuDetailsCallback skuDetailsCallback;
    public PurchaseCallback purchaseCallback;
    /**
     * Holds the full Play product id, which is the package name plus the order's product id, not
     * the raw product id from OrderInfo.
     */
    public String productId;//支付的产品id
    public final int ACTION_PENDING_PRODUCT = 0;
    public final int ACTION_PURCHASES = 1;
    public final int ACTION_SKU_DETAILS = 2;
    /**
     * FIFO of ACTION_* codes recorded while disconnected; onBillingSetupFinished replays them in
     * order and empties the queue whatever the setup result.
     */
    public final Queue<Integer> pendingActions = new LinkedList<>();
    /**
     * Tokens that have been reported but not yet confirmed consumed; a token is removed only when
     * its consume returns OK.
     */
    public final ArrayList<String> consumedTokens = new ArrayList<>();
    public Activity activity;
    /**
     * Kept so a queued ACTION_SKU_DETAILS can replay the request after setup.
     */
    public List<String> skuIds;
    public String orderId;

    /**
     * Only USER_CANCELED maps to a localized string; other known codes return their constant name,
     * and unknown codes are formatted into the unknown-error string.
     */
    public final String describeErrorCode(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return SdkState.getAppContext().getString(R.string.ujoy_string_user_cancel);
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            default:
                return String.format(SdkState.getAppContext().getString(R.string.ujoy_string_unknown_err), responseCode);
        }
    }

    /**
     * 开始支付
     *
     * @param orderId  自定义订单号
     * @param purchaseCallback  回调
     */
    @Override
    public void startPayment(Activity activity, OrderInfo orderInfo, String orderId, PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
        // Example: package "com.example.game" and product "gem100" give "com.example.game.gem100",
        // which is the id looked up in Play and matched in later callbacks.
        this.productId = activity.getPackageName() + "." + orderInfo.getProductId();
        this.activity = activity;
        this.orderId = orderId;
        // While disconnected, the purchase is deferred. The fields set above are read later by
        // queryPendingProduct, so they must be assigned before this branch.
        if (!connected) {
            pendingActions.offer(ACTION_PENDING_PRODUCT);
            connect();
        } else {
            queryPendingProduct();
        }
    }

    public final void queryPendingProduct() {
        List<String> list = new ArrayList<>();
        list.add(productId);
        queryProductDetails(true, list);
    }

    /**
     * isPending selects where the result goes: true drives the purchase flow for productId, false
     * hands the raw code and list to skuDetailsCallback.
     */
    public final void queryProductDetails(boolean isPending, List<String> skuIds) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String skuId : skuIds) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    int code = billingResult.getResponseCode();
                    SdkLogger.log("querySkuDetail  code:" + code);
                    // Catalog queries forward every result code unchanged, leaving error handling
                    // to the callback.
                    if (!isPending) {
                        if (skuDetailsCallback != null) {
                            skuDetailsCallback.onResponse(code, productDetailsList);
                        }
                        return;
                    }
                    if (code == BillingClient.BillingResponseCode.OK) {
                        // An OK response with no products means the id is not configured in Play,
                        // so it is reported as a failure.
                        if (productDetailsList.isEmpty()) {
                            notifyFailure(SdkState.getAppContext().getString(R.string.ujoy_string_err_30002));
                            return;
                        }
                        // Launches the flow only for the entry whose id equals productId; if no
                        // entry matches, neither the purchase callback nor a failure fires.
                        for (ProductDetails productDetails : productDetailsList) {
                            if (productDetails.getProductId().equals(productId)) {
                                launchPurchaseFlow(productDetails);
                            }
                        }
                    } else {
                        notifyFailure(describeErrorCode(code));
                    }

                }
        );
    }

    public final void launchPurchaseFlow(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        String openId = LoginManager2.getInstance().getAccount().getOpenId();
        BillingFlowParams params =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(orderId+"##"+openId)
                        .build();
        // onStart fires before the Play purchase sheet opens; the outcome arrives later in
        // onPurchasesUpdated.
        purchaseCallback.onStart();
        billingClient.launchBillingFlow(activity, params);
    }

    public final void notifySuccess() {
        if (purchaseCallback != null) {
            purchaseCallback.onSuccess();
            // The activity reference is dropped only when a callback exists, whereas notifyFailure
            // always drops it.
            activity = null;
        }
    }

    public final void notifyFailure(String msg) {
        if (purchaseCallback != null) {
            // Failures always carry error code 0; the cause is only in the message text.
            purchaseCallback.onFailure(0, msg);
        }
        activity = null;
    }

    // 查询消耗返回
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        SdkLogger.log("onConsumeResponse " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // A failed consume leaves the token in consumedTokens, so handlePurchase skips that
            // purchase on later passes.
            consumedTokens.remove(purchaseToken);
        }
    }

    // 购买回调
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        SdkLogger.log("onPurchasesUpdated  code:" + code);
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Success is reported before the purchases are handed to the server side and consumed;
            // fromRestore false marks them as live purchases.
            notifySuccess();
            for (Purchase purchase : purchases) {
                SdkLogger.log("onPurchasesUpdated  Info:" + purchase.toString());
                handlePurchase(purchase, false);
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // 商品已拥有：查询已购商品并消耗当前商品
            String queryProductType = BillingClient.ProductType.INAPP; //消耗性商品
            // For ITEM_ALREADY_OWNED, the owned purchases are queried and the first one matching
            // productId is consumed directly, without going through handlePurchase, so it is not
            // reported to PayManager here.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(queryProductType).build(),
                    (queryResult, list) -> {
                        if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : list) {
                                String json = purchase.getOriginalJson();
                                try {
                                    JSONObject item = new JSONObject(json);
                                    // optString returns an empty string when the key is absent, so
                                    // a purchase with no productId simply does not match.
                                    String productId = item.optString("productId");
                                    if (productId.equals(this.productId)) {
                                        consumePurchase(purchase.getPurchaseToken());
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
            // Runs right after the asynchronous query is started, so the payer sees a failure
            // while the consume is still in progress.
            notifyFailure(describeErrorCode(code));
        } else {
            // Handle any other error codes.
            notifyFailure(describeErrorCode(code));
        }
    }

    // 初始化并设置支付监听
    @Override
    public void init(Activity activity) {
        // Restores unconsumed purchases left from earlier sessions, queuing the query if the
        // client is not yet connected.
        if (!connected) {
            pendingActions.offer(ACTION_PURCHASES);
            connect();
        } else {
            queryPurchases();
        }
    }

    public final void connect() {
        // If the "gp_init" key is throttled for 1000, the method returns without connecting;
        // actions already queued stay in pendingActions until a later connect completes setup.
        if (ClickThrottle.isThrottled("gp_init", 1000)) {
            return;
        }
        if (billingClient == null) {
            PendingPurchasesParams.Builder builder = PendingPurchasesParams.newBuilder();
            // Pending-purchase support for one-time products is enabled so that purchases not yet
            // paid are delivered; handlePurchase re-queries those later.
            builder.enableOneTimeProducts();
            billingClient = BillingClient.newBuilder(SdkState.getAppContext())
                    .enablePendingPurchases(builder.build())
                    .setListener(this)
                    .build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                SdkLogger.log("onBillingServiceDisconnected");
                // Clearing the flag makes the next entry point reconnect instead of calling a dead
                // client.
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                connected = responseCode == BillingClient.BillingResponseCode.OK;
                SdkLogger.log("onBillingSetupFinished " + responseCode);
                Integer action;
                // Drains the whole queue even when setup failed. A queued purchase then reports
                // the error, a queued restore is dropped silently, and a queued catalog query gets
                // the code with a null list.
                while ((action = pendingActions.poll()) != null) {
                    switch (action) {
                        case ACTION_PENDING_PRODUCT:
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                queryPendingProduct();
                            } else {
                                notifyFailure(describeErrorCode(responseCode));
                            }
                            break;
                        case ACTION_PURCHASES:
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                queryPurchases();
                            }
                            break;
                        case ACTION_SKU_DETAILS:
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                queryProductDetails(false, skuIds);
                            } else if (skuDetailsCallback != null) {
                                skuDetailsCallback.onResponse(responseCode, null);
                            }
                            break;
                    }
                }
            }
        });
    }


    /**
     * 查询已购买的商品并逐个处理
     */
    private void queryPurchases() {
        // Only in-app (consumable) purchases are queried; each one found is handled as a restore.
        String queryProductType = BillingClient.ProductType.INAPP; //消耗性商品
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(queryProductType).build(),
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : list) {
                            handlePurchase(purchase, true);
                        }

                    }
                }
        );
    }

    // 处理购买的商品
    public final void handlePurchase(Purchase purchase, boolean fromRestore) {
        String purchaseToken = purchase.getPurchaseToken();
        // Only purchases that are PURCHASED and have an order id are processed; any other state
        // schedules a new full query after 6000 ms, which repeats while such a purchase remains.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !TextUtils.isEmpty(purchase.getOrderId())) {
            // Stops a token from being reported twice when a restore query and a purchase update
            // deliver it close together.
            if (consumedTokens.contains(purchaseToken)) {
                return;
            }
            consumedTokens.add(purchaseToken);
            // The purchase is handed to the login2 PayManager before the consume is requested, so
            // the report happens even if the consume later fails.
            com.sylavik.games.sdk.login2.PayManager.getInstance().onBillingPurchase(purchase, fromRestore);
            consumePurchase(purchaseToken);
        } else {
            MainThread.postDelayed(this::queryPurchases, 6000L);
        }
    }

    // 消耗品可以多次购买
    public final void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        // Passing this routes the result to onConsumeResponse, which clears the token from
        // consumedTokens.
        billingClient.consumeAsync(consumeParams, this);
    }

    /**
     * 获取商品信息 得到商品标题、金额等
     *
     * @param productIdList 商品id列表
     */
    @Override
    public void querySkuDetails(List<String> productIdList, UjoyGpSkuDetailsCallback callback) {
        // Stored before the connection check because a queued ACTION_SKU_DETAILS reads both fields
        // after setup.
        skuDetailsCallback = callback;
        skuIds = productIdList;
        if (!connected) {
            pendingActions.offer(ACTION_SKU_DETAILS);
            connect();
        } else {
            queryProductDetails(false, productIdList);
        }
    }

    @Override
    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        // With the client nulled and connected false, the next entry point goes through connect
        // and builds a new BillingClient.
        billingClient = null;
        connected = false;
        purchaseCallback = null;
        skuDetailsCallback = null;
        activity = null;
    }

    @Override
    public boolean isSupported(int channelCode) {
        // Claims only the Google Play payment channel.
        return channelCode == PayConstants.TYPE_GOOGLE_PLAY;
    }


}
