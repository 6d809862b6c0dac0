// Stand-in for the ONE store IAP SDK (not served by Maven): a product offered by the store.
package com.gaa.sdk.iap;

public class ProductDetail {
    private final String productId;
    private final String type;

    public ProductDetail(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }
}
