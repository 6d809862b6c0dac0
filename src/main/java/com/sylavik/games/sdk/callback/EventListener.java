/*
 * Callback interface that receives an event name with an untyped payload.
 */
package com.sylavik.games.sdk.callback;

public interface EventListener {
    void onEvent(String eventName, Object data);
}
