/*
 * Reports the start, success and failure of a payment.
 */
package com.sylavik.games.sdk.billing;

public interface PurchaseCallback {
    void onSuccess(); //GP支付成功

    void onFailure(int errCode,String message); //GP支付失败

    void onStart();
}
