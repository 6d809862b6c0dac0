package com.sylavik.games.sdk;

/**
 * Passed to UJoySDK.shareToFacebook; receives the share outcome.
 */
public interface UjoyShareCallback {
    void shareSuccess();

    void shareFail(String msg);
}
