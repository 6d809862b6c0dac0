// Stand-in for the ONE store IAP SDK (not served by Maven): receives the result of a store flow.
package com.gaa.sdk.iap;

public interface IapResultListener {
    void onResponse(IapResult result);
}
