/*
 * Receives the id produced by UJoySDK.getDeviceId, either cached or freshly fetched.
 */
package com.sylavik.games.sdk;

public interface UjoyDeviceIdCallback {

    void onResult(String deviceId);
}
