/*
 * Receives a deep-link value string along with a map of string parameters.
 */
package com.sylavik.games.sdk;

import java.util.HashMap;

public interface UjoyDeeplinkCallback {
    void onDeepLinking(String deepLinkValue, HashMap<String,String> deeplinkMap);
}
