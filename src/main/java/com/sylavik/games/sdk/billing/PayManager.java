/*
 * Contract for a store payment backend: selected with isSupported, prepared with init, asked to
 * buy with startPayment and a PurchaseCallback, released with destroy.
 */
package com.sylavik.games.sdk.billing;

import android.app.Activity;

import com.sylavik.games.sdk.UjoyGpSkuDetailsCallback;
import com.sylavik.games.sdk.bean.OrderInfo;

import java.util.List;

public interface PayManager {
    public void startPayment(Activity activity, OrderInfo orderInfo, String productID, PurchaseCallback purchaseCallback);
    public void init(Activity activity);
    public void destroy();
    public void querySkuDetails(List<String> skuIdList, UjoyGpSkuDetailsCallback callback);
    public boolean isSupported(int platform);
}
