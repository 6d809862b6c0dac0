/*
 * Handles ONE store in-app purchases through the GAA PurchaseClient. init connects and consumes
 * leftover purchases. startPayment records the order, then either launches the purchase at once or
 * connects first, and the restoring flag decides which one onSetupFinished runs. launchPurchase
 * finds the product detail and starts the purchase flow. Finished purchases arrive in
 * onPurchasesUpdated, are handed to the login2 PayManager and consumed. Failures reach the stored
 * PurchaseCallback with code 0.
 */
package com.sylavik.games.sdk.billing;

import android.app.Activity;

import com.gaa.sdk.auth.GaaSignInClient;
import com.gaa.sdk.auth.SignInResult;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyGpSkuDetailsCallback;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.PayConstants;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.DialogManager;
import com.sylavik.games.sdk.util.SdkLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * onestore登陆与支付管理类
 */
public class OneStorePlayManager implements PayManager, PurchasesUpdatedListener, IapResultListener {
    public Activity activity;
    /**
     * True after a successful setup, false after disconnect or destroy; decides whether
     * startPayment must connect first.
     */
    public boolean connected;
    /**
     * True for init, so setup restores purchases; false for startPayment, so setup launches the
     * purchase.
     */
    public boolean restoring;
    public String productId;
    public String gameRoleId;
    public String developerPayload;
    public PurchaseCallback mPurchaseCallback;
    public PurchaseClient purchaseClient;

    @Override
    public boolean isSupported(int paymentVendor) {
        return (paymentVendor == PayConstants.TYPE_ONESTORE);
    }

    /**
     * 直接拉取支付
     */
    @Override
    public void startPayment(Activity activity, OrderInfo orderInfo, String developerPayload, PurchaseCallback callback) {
        this.activity = activity;
        this.developerPayload = developerPayload;
        this.gameRoleId = orderInfo.getGameRoleId();
        mPurchaseCallback = callback;
        // Store ids are prefixed with the package name, e.g. package "com.example.game" and
        // product "gem100" give "com.example.game.gem100".
        productId = activity.getPackageName() + "." + orderInfo.getProductId();
        restoring = false;

        // When not connected, onSetupFinished launches the purchase because restoring was just set
        // false.
        if (connected) {
            launchPurchase();
        } else {
            initPurchaseClient();
        }
    }
    @Override
    public void init(Activity activity) {
        this.activity = activity;
        restoring = true;
        initPurchaseClient();
    }

    @Override
    public void destroy() {
        // Calling destroy before any connection only logs.
        if (purchaseClient == null) {
            SdkLogger.log("[OneStorePlayManager:InitOneStore] PurchaseClient is not initialized");
            return;
        }

        purchaseClient.endConnection();
        purchaseClient = null;
        connected = false;
        activity = null;
        mPurchaseCallback = null;
    }


    /**
     * 立即启动购买请求
     */
    public void launchPurchase() {
        // Needs the callback set by startPayment; onStart fires before the product lookup.
        mPurchaseCallback.onStart();

        List<String> idList = new ArrayList<>();
        idList.add(productId);
        ProductDetailsParams productParams =
                ProductDetailsParams.newBuilder().setProductIdList(idList).setProductType("inapp").build();
        purchaseClient.queryProductDetailsAsync(productParams, (queryResult, products) -> {
            if (queryResult.isSuccess()) {
                ProductDetail productDetail = null;
                // Takes the first product whose id matches exactly.
                for (ProductDetail productItem : products) {
                    if (productItem.getProductId().equals(productId)) {
                        productDetail = productItem;
                        break;
                    }
                }

                if (productDetail != null) {
                    // Relies on an account being stored in LoginManager2.
                    String openId = LoginManager2.getInstance().getAccount().getOpenId();
                    // The payload carries the caller's payload and the open id joined by "##",
                    // e.g. "abc" and "u1" give "abc##u1".
                    PurchaseFlowParams purchaseFlowParams = PurchaseFlowParams.newBuilder()
                            .setProductId(productId)
                            .setGameUserId(gameRoleId)
                            .setProductType(productDetail.getType())
                            .setDeveloperPayload(developerPayload + "##" + openId)
                            .build();
                    // The outcome comes back through onPurchasesUpdated.
                    purchaseClient.launchPurchaseFlow(this.activity, purchaseFlowParams);
                } else {
                    String error = SdkState.getAppContext().getString(R.string.ujoy_string_err_30002);
                    notifyFailure(error);
                }
            } else {
                notifyFailure(queryResult.getMessage());
            }
        });
    }


    public final void initPurchaseClient() {
        // The Base64 public key is read from the string resource onestore_publickey
        int oneStorePublicKeyStrResId = DialogManager.getResourceId(SdkState.getAppContext(), "R.string.onestore_publickey");
        // A resource id of zero or less means the key resource is absent; the failure is reported
        // and no connection starts.
        if (oneStorePublicKeyStrResId <= 0) {
            String err = "onestore publicKey need to be set";
            notifyFailure(err);
            return;
        }
        String oneStorePublicKey = SdkState.getAppContext().getString(oneStorePublicKeyStrResId);
        // Built once with this object as purchase listener; later calls only restart the
        // connection.
        if (purchaseClient == null) {
            purchaseClient = PurchaseClient.newBuilder(this.activity)
                    .setListener(this)
                    .setBase64PublicKey(oneStorePublicKey)
                    .build();
        }

        // InApp Billing
        purchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                SdkLogger.log("onSetupFinished :" + result.getResponseCode());

                if (result.isSuccess()) {
                    connected = true;

                    if (restoring) {
                        restorePurchases();
                    } else {
                        launchPurchase();
                    }
                } else {
                    // 10: sign-in required, 11: the OneStore service needs an update or install
                    if (result.getResponseCode() == 10) {
                        GaaSignInClient mClient = GaaSignInClient.getClient(activity.getApplicationContext());
                        // The sign-in result is only logged; the failure below is reported either
                        // way.
                        mClient.launchSignInFlow(activity, (SignInResult signInResult) ->
                                SdkLogger.log("onestoreLogin result:" + signInResult.getMessage()));
                    } else if (result.getResponseCode() == 11) {
                        requestUpdateOrInstall();
                    }
                    // Every failed setup reaches onFailure, including those that started sign-in
                    // or an update.
                    notifyFailure(result.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected() {
                SdkLogger.log("[OneStorePlayManager:InitOneStore] Service disconnected");
                // The next startPayment will reconnect.
                connected = false;
            }
        });
    }

    public final void requestUpdateOrInstall() {
        // The result arrives in onResponse, which only logs it.
        purchaseClient.launchUpdateOrInstallFlow(activity, this);
    }

    @Override
    public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases) {
        SdkLogger.log("onPurchasesUpdated code:" + result.getResponseCode());
        if (result.isSuccess() && purchases != null) {
            for (PurchaseData data : purchases) {
                // onSuccess fires only for the product being bought, but every purchase in the
                // list is consumed.
                if (productId.equals(data.getProductId())) {
                    mPurchaseCallback.onSuccess();
                }

                // false marks a live purchase rather than a restored one.
                consumePurchase(data, false);
            }
        } else {
            if (result.getResponseCode() == 11) {
                requestUpdateOrInstall();
            }
            // Code 11 gets the same update or install handling as in setup.
            notifyFailure(result.getMessage());
        }
    }

    @Override
    public void onResponse(IapResult result) {
        SdkLogger.log("onestore update result:" + result.getMessage());
    }

    /**
     * 刷新未消耗订单
     */
    public void restorePurchases() {
        // Query purchased products.
        purchaseClient.queryPurchasesAsync("inapp", (result, purchases) -> {
            if (result.isSuccess() && purchases != null) {
                for (PurchaseData data : purchases) {
                    SdkLogger.log("OneStore queryPurchasesAsync onSuccess, 调用消耗！");
                    // Process data
                    consumePurchase(data, true);

                }

            }
        });
    }

    /**
     * SKU detail queries are not served by this store.
     */
    @Override
    public void querySkuDetails(List<String> mSkuList, UjoyGpSkuDetailsCallback callback) {

    }


    public void consumePurchase(PurchaseData mPurchaseData, boolean isRefresh) {
        // PayManager learns of the purchase before consumption is requested; the consume
        // result is only logged, never retried.
        com.sylavik.games.sdk.login2.PayManager.getInstance().onPurchaseData(mPurchaseData, isRefresh);
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseData(mPurchaseData)
                .build();
        purchaseClient.consumeAsync(params, (result, purchaseData) -> {
            SdkLogger.log("onestore onConsumeResponse:" + result.getResponseCode());
        });
    }

    /**
     * Failures always use code 0 and are dropped when no callback is set, as during init.
     */
    private void notifyFailure(String error) {
        if (mPurchaseCallback != null) {
            mPurchaseCallback.onFailure(0, error);
        }
    }

}
