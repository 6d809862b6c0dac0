package com.sylavik.games.sdk.billing;

/**
 * Reports a platform login: the platform user id and token, or a failure code and message.
 */
public interface OrderCallback {
    void onFailure(int code, String message);

    void onSuccess(String userId, String token);
}
