/*
 * Single-method listener that is handed an FCM token string.
 */
package com.sylavik.games.sdk;

public interface UjoyFcmTokenCallBack {
    void onSuccess(String token);
}
