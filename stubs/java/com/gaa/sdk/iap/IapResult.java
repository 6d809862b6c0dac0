// Stand-in for the ONE store IAP SDK (not served by Maven): the result of a store call,
// a response code and a message. Only the members the SDK calls are provided.
package com.gaa.sdk.iap;

public class IapResult {
    /** Success. */
    public static final int RESULT_OK = 0;
    /** The store service cannot be reached (no ONE store app on this device). */
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    /** The product is not for sale or not owned. */
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final int responseCode;
    private final String message;

    public IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == RESULT_OK;
    }
}
