/*
 * Contract for a login provider: callers select one with isSupported, start login with an object
 * and an OrderCallback, and release it with destroy.
 */
package com.sylavik.games.sdk.billing;

import android.app.Activity;
import android.content.Intent;

import com.sylavik.games.sdk.UjoyShareCallback;

public interface LoginPlatform {
    public void login(Object obj, OrderCallback callback);
    public boolean isLoggedIn();
    public boolean isSupported(int platform);
    public void destroy();
    public void share(Activity activity, String content, UjoyShareCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
