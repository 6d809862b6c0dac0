package com.sylavik.games.sdk;

import android.app.Application;

/**
 * Base Application of the host: runs onCreatePre, then UJoySDK.create.
 */
public class UjoyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        onCreatePre();
        UJoySDK.create(this);
    }

    /**
     * Hook for the host, run before UJoySDK.create (for example to set callbacks).
     */
    public void onCreatePre() {
    }
}
