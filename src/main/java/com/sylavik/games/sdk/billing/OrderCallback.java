package com.sylavik.games.sdk.billing;

/**
 * Reports either a numeric response code or an order status string.
 */
public interface OrderCallback {
    void onResponse(int responseCode, String message);

    void onOrderResult(String status, String message);
}
