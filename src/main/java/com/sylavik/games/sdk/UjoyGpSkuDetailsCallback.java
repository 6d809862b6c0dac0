/*
 * Receives a status code and a list of billing ProductDetails from a query.
 */
package com.sylavik.games.sdk;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface UjoyGpSkuDetailsCallback {
    void onResponse(int status, List<ProductDetails> skuDetailsList);
}
