package com.sylavik.games.sdk;

import com.cocos.sdk.SampleApplication;
import com.facebook.FacebookSdk;

/**
 * The sample host as a phone starts it: a phone runs the libraries' init providers (Facebook's
 * among them) before Application.onCreate, Robolectric does not, so this runs Facebook's first.
 */
public class TestHostApplication extends SampleApplication {
    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}
