// Stand-in for the ONE store IAP SDK (not served by Maven): the store connection. It behaves as a
// device without the ONE store app: startConnection reports RESULT_SERVICE_UNAVAILABLE (2), so no
// query or purchase succeeds and nothing is paid. Only a test's own call to deliverForTest makes
// the next connection succeed and the store sell that one purchase. Results are reported on the
// calling thread.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseClient {
    /** Set by deliverForTest: the next startConnection succeeds. */
    private static boolean connectForTest;
    /** The purchase a test gave; the store sells and reports it until it is consumed. */
    private static PurchaseData purchaseForTest;

    private PurchasesUpdatedListener listener;
    private boolean connected;

    public interface ProductDetailsListener {
        void onProductDetailsResponse(IapResult result, List<ProductDetail> productDetailList);
    }

    public interface QueryPurchasesListener {
        void onPurchasesResponse(IapResult result, List<PurchaseData> purchaseDataList);
    }

    public interface ConsumeListener {
        void onConsumeResponse(IapResult result, PurchaseData purchaseData);
    }

    /**
     * Test hook: the next startConnection succeeds; a purchase flow for the purchase's product
     * then delivers it to the PurchasesUpdatedListener (a null developer payload takes the flow's
     * payload), queryPurchasesAsync returns it and consumeAsync succeeds for it, until consumed.
     */
    public static void deliverForTest(PurchaseData purchaseData) {
        connectForTest = true;
        purchaseForTest = purchaseData;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(PurchaseClientStateListener stateListener) {
        if (connectForTest) {
            connectForTest = false;
            connected = true;
            stateListener.onSetupFinished(new IapResult(IapResult.RESULT_OK, "OK"));
        } else {
            connected = false;
            stateListener.onSetupFinished(unavailable());
        }
    }

    public void endConnection() {
        connected = false;
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, ProductDetailsListener detailsListener) {
        if (!connected) {
            detailsListener.onProductDetailsResponse(unavailable(), Collections.emptyList());
            return;
        }
        List<ProductDetail> details = new ArrayList<>();
        if (purchaseForTest != null && params.getProductIdList().contains(purchaseForTest.getProductId())) {
            details.add(new ProductDetail(purchaseForTest.getProductId(), params.getProductType()));
        }
        detailsListener.onProductDetailsResponse(new IapResult(IapResult.RESULT_OK, "OK"), details);
    }

    public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        IapResult result;
        List<PurchaseData> purchases = null;
        if (!connected) {
            result = unavailable();
        } else if (purchaseForTest == null || !purchaseForTest.getProductId().equals(params.getProductId())) {
            result = new IapResult(IapResult.RESULT_ITEM_UNAVAILABLE, "Item unavailable");
        } else {
            if (purchaseForTest.getDeveloperPayload() == null) {
                purchaseForTest = new PurchaseData(purchaseForTest.getProductId(), purchaseForTest.getPurchaseToken(),
                        purchaseForTest.getOrderId(), params.getDeveloperPayload());
            }
            result = new IapResult(IapResult.RESULT_OK, "OK");
            purchases = new ArrayList<>();
            purchases.add(purchaseForTest);
        }
        listener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public void launchUpdateOrInstallFlow(Activity activity, IapResultListener resultListener) {
        resultListener.onResponse(unavailable());
    }

    public void queryPurchasesAsync(String productType, QueryPurchasesListener purchasesListener) {
        if (!connected) {
            purchasesListener.onPurchasesResponse(unavailable(), Collections.emptyList());
            return;
        }
        List<PurchaseData> purchases = new ArrayList<>();
        if (purchaseForTest != null) {
            purchases.add(purchaseForTest);
        }
        purchasesListener.onPurchasesResponse(new IapResult(IapResult.RESULT_OK, "OK"), purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener consumeListener) {
        PurchaseData data = params.getPurchaseData();
        if (!connected) {
            consumeListener.onConsumeResponse(unavailable(), data);
        } else if (purchaseForTest == null || data == null
                || !purchaseForTest.getPurchaseToken().equals(data.getPurchaseToken())) {
            consumeListener.onConsumeResponse(new IapResult(IapResult.RESULT_ITEM_UNAVAILABLE, "Item not owned"), data);
        } else {
            purchaseForTest = null;
            consumeListener.onConsumeResponse(new IapResult(IapResult.RESULT_OK, "OK"), data);
        }
    }

    private static IapResult unavailable() {
        return new IapResult(IapResult.RESULT_SERVICE_UNAVAILABLE, "ONE store service is unavailable");
    }

    public static class Builder {
        private final PurchaseClient client = new PurchaseClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.listener = listener;
            return this;
        }

        public Builder setBase64PublicKey(String base64PublicKey) {
            return this;
        }

        public PurchaseClient build() {
            return client;
        }
    }
}
