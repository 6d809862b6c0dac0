/*
 * Maps a PayConstants channel code to what the SDK can use for it. isSdkAvailable checks whether
 * that channel's library classes can be loaded, createPaymentChannel builds the payment
 * implementation, and createLoginPlatform builds the login implementation. The three methods are
 * independent static switches with no shared state, and a code they do not handle yields false or
 * null.
 */
package com.sylavik.games.sdk.billing;

import com.sylavik.games.sdk.login2.PayConstants;

public class BillingFactory {
    /**
     * 渠道SDK是否可用
     */
    public static boolean isSdkAvailable(int channelCode) {
        // Stays false unless a case below sets it, so an unhandled code, or a channel whose probe
        // class fails to load, reports unavailable.
        boolean isSupport = false;
        switch (channelCode) {
            case PayConstants.TYPE_GOOGLE_PLAY: {
                try {
                    // Class.forName throws ClassNotFoundException when the library is not packaged
                    // with the app; the catch leaves isSupport false, so availability is decided
                    // at runtime by class presence.
                    Class.forName("com.android.billingclient.api.BillingClient");
                    isSupport = true;
                } catch (Exception e) {
                    // 未引入对应SDK
                }
            }
            break;
            case PayConstants.TYPE_FACEBOOK: {
                try {
                    Class.forName("com.facebook.FacebookActivity");
                    isSupport = true;
                } catch (Exception e) {
                    // 未引入对应SDK
                }
            }
            break;
            case PayConstants.TYPE_GOOGLE: {
                try {
                    // Google login is reported available without checking for any class.
                    isSupport = true;
                } catch (Exception e) {
                    // 未引入对应SDK
                }
            }
            break;
            case PayConstants.TYPE_ONESTORE: {
                try {
                    Class.forName("com.gaa.sdk.iap.PurchaseClient");
                    isSupport = true;
                } catch (Exception e) {
                    // 未引入对应SDK
                }
            }
            break;
            case PayConstants.TYPE_MYCARD:
                // Web payment (MyCard) needs no SDK.
                isSupport = true;
                break;
            default:
                break;
        }
        return isSupport;
    }

    /**
     * 渠道支付api
     */
    public static PayManager createPaymentChannel(int channelCode) {
        // Only Google Play and ONE store have payment; any other code returns null.
        switch (channelCode) {
            case PayConstants.TYPE_GOOGLE_PLAY:
                // Each call returns a fresh instance, so a caller that wants one shared billing
                // connection must keep the returned object itself.
                return new GooglePlayBilling();
            case PayConstants.TYPE_ONESTORE:
                return new OneStorePlayManager();
            default:
                return null;
        }
    }

    /**
     * Only Google and Facebook have login; others return null.
     */
    public static LoginPlatform createLoginPlatform(int channelCode){
        switch (channelCode){
            case PayConstants.TYPE_GOOGLE:
                return new GoogleLoginManager();
            case PayConstants.TYPE_FACEBOOK:
                return new FacebookDelegate();
        }
        return null;
    }
}
