package com.cocos.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.login2.SdkBridge;

/**
 * Example game activity: starts the SDK through SdkBridge, prints every event, and forwards
 * activity results, back presses and destroy to UJoySDK.
 */
public class SampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appKey = getString(com.sylavik.wavegirlsg.R.string.appKey);
        SdkBridge.initSdk(this, appKey, (name, data) -> {
            System.out.println("event " + name + " " + data);
            Log.i("SampleActivity", "event " + name + " " + data);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UJoySDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // handleBackPressed returns false while an SDK view takes the back press.
        if (UJoySDK.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        UJoySDK.onDestroy(this);
        super.onDestroy();
    }
}
