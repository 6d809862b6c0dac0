// Stand-in for the ONE store IAP SDK (not served by Maven): a purchase the store reports.
// Plain data; tests build one and hand it to PurchaseClient.deliverForTest.
package com.gaa.sdk.iap;

public class PurchaseData {
    private final String productId;
    private final String purchaseToken;
    private final String orderId;
    private final String developerPayload;

    public PurchaseData(String productId, String purchaseToken, String orderId, String developerPayload) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.developerPayload = developerPayload;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
