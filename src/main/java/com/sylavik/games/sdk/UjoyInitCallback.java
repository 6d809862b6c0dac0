package com.sylavik.games.sdk;

/**
 * Passed to UJoySDK.initSdk; receives the init outcome.
 */
public interface UjoyInitCallback {
    void onInitSuccess();

    void onInitFail(String msg);
}
