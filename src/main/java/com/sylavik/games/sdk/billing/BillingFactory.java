package com.sylavik.games.sdk.billing;

public class BillingFactory {
    /**
     * 渠道SDK是否可用
     */
    public static boolean isBillingAvailable(int channelCode) {
        // Availability is judged by whether the channel's SDK class can be loaded; a missing class
        // throws and leaves this false.
        boolean isSupport = false;
        switch (channelCode) {
            case 6: {
                try {
                    Class.forName("com.android.billingclient.api.BillingClient");
                    isSupport = true;
                } catch (Exception e) {
                    // 未引入对应SDK
                }
            }
            break;
            case 2: {
                try {
                    Class.forName("com.facebook.FacebookActivity");
                    isSupport = true;
                } catch (Exception e) {
                    // 未引入对应SDK
                }
            }
            break;
            case 4: {
                try {
                    // Channel 4 is reported available without checking for any class.
                    isSupport = true;
                } catch (Exception e) {
                    // 未引入对应SDK
                }
            }
            break;
            case 7: {
                try {
                    Class.forName("com.gaa.sdk.iap.PurchaseClient");
                    isSupport = true;
                } catch (Exception e) {
                    // 未引入对应SDK
                }
            }
            break;
            case 8:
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
        // Only channels 6 and 7 have payment; any other code returns null.
        switch (channelCode) {
            case 6:
                return new GooglePlayBilling();
            case 7:
                return new OneStorePlayManager();
            default:
                return null;
        }
    }

    /**
     * Only channels 4 and 2 have login; others return null.
     */
    public static LoginPlatform createLoginPlatform(int channelCode){
        switch (channelCode){
            case 4:
                return new GoogleLoginManager();
            case 2:
                return new FacebookDelegate();
        }
        return null;
    }
}
