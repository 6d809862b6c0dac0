// Stand-in for the ONE store auth SDK (not served by Maven): there is no ONE store app on this
// device, so the sign-in flow reports failure on the calling thread.
package com.gaa.sdk.auth;

import android.app.Activity;
import android.content.Context;

public class GaaSignInClient {

    public interface OnAuthListener {
        void onResponse(SignInResult signInResult);
    }

    public static GaaSignInClient getClient(Context context) {
        return new GaaSignInClient();
    }

    public void launchSignInFlow(Activity activity, OnAuthListener listener) {
        listener.onResponse(new SignInResult("ONE store service is unavailable"));
    }
}
