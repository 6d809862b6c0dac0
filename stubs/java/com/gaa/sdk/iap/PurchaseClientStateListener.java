// Stand-in for the ONE store IAP SDK (not served by Maven): receives the connection state.
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult result);

    void onServiceDisconnected();
}
