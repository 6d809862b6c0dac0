/*
 * Application subclass whose pre-create hook runs the base hook first and then registers a
 * deep-link callback through UJoySDK, which only stores it in SdkState for later use.
 */
package com.cocos.sdk;

import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.UjoyApplication;
import com.sylavik.games.sdk.UjoyDeeplinkCallback;

import java.util.HashMap;

public class SampleApplication extends UjoyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onCreatePre() {
        super.onCreatePre();

        //深度链接回调
        UJoySDK.subscribeForDeepLink(new UjoyDeeplinkCallback() {
            @Override
            public void onDeepLinking(String linkStr, HashMap<String, String> deeplinkMap) {

            }
        });
    }
}
