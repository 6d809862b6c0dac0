package com.sylavik.games.sdk.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Google advertising ID. Blocking: call off the main thread. Throws when Google Play services
 * cannot answer.
 */
public class AdvertisingIdProvider {

    public static String getAdvertisingId(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
