package com.sylavik.games.sdk;

import android.provider.Settings;

import com.cocos.sdk.SampleApplication;
import com.facebook.FacebookSdk;

/**
 * The sample host as a phone starts it: a phone runs the libraries' init providers (Facebook's
 * among them) before Application.onCreate, Robolectric does not, so this runs Facebook's first.
 * A phone also has an ANDROID_ID (the device id a guest account is tied to); Robolectric has none.
 */
public class TestHostApplication extends SampleApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60012");
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}
