package com.sylavik.games.sdk;

/**
 * Set via UJoySDK.setPayCallback; status 21 order created, 20 store flow finished, 10 stored
 * purchase confirmed by the server, 1 failed.
 */
public interface UJoyPayCallback {
    void payFinish(int status, String msg, String orderId);
}
