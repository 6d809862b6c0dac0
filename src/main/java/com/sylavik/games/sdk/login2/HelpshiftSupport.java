/*
 * Bridges the game to the Helpshift support SDK: install registers it with the app id and domain
 * from SdkState's config, and the two show methods open the FAQ or conversation screen. Both show
 * methods pass a customMetadata map that fillMetadata fills with account, store, device, storage,
 * network and battery details, so each ticket carries a snapshot taken when the screen opens. A
 * caller's own metadata map is kept and extended in place; null is replaced by a new map.
 */
package com.sylavik.games.sdk.login2;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;

import com.helpshift.Helpshift;
import com.helpshift.core.HSContext;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.util.AppInfo;
import com.sylavik.games.sdk.util.AppInstallChecker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HelpshiftSupport {
    /**
     * Any exception during install is printed and swallowed, so callers get no signal that
     * Helpshift was not set up.
     */
    public static void install(Application application) {
        try {
            Map<String, Object> options = new HashMap<>();
            options.put("screenOrientation", 3);
            Helpshift.install(application, SdkState.getSdkConfig().helpAppId, SdkState.getSdkConfig().helpDomain, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showFaqs(Activity activity, HashMap<String, Object> meta) {
        HashMap<String, Object> params = new HashMap<>();
        if (meta == null) meta = new HashMap<>();
        fillMetadata(activity, meta);
        params.put("customMetadata", meta);
        // Unlike showConversation, the FAQ screen is asked to always offer the contact-us entry.
        params.put("enableContactUs", "ALWAYS");
        Helpshift.showFAQs(activity, params);
    }

    public static void showConversation(Activity activity, HashMap<String, Object> meta) {
        HashMap<String, Object> params = new HashMap<>();
        if (meta == null) meta = new HashMap<>();
        fillMetadata(activity, meta);
        params.put("customMetadata", meta);
        Helpshift.showConversation(activity, params);
    }

    /**
     * Writes fixed keys into the given map, overwriting any caller values under the same names;
     * Open ID is added only when a cached account exists, so a logged-out user's ticket has no
     * such key.
     */
    public static void fillMetadata(Activity activity, HashMap<String, Object> metadata) {
        Locale locale = Locale.getDefault();
        metadata.put("Country Code", locale.getDisplayCountry());
        metadata.put("Language ", locale.getDisplayLanguage());
        metadata.put("Full Privacy mode", "OFF");
        metadata.put("Platform", "Android");
        LoginResult account = LoginManager2.getInstance().getAccount();
        if (account != null) {
            metadata.put("Open ID", account.getOpenId());
        }
        // A channel of exactly "GP" is reported as GooglePlay; every other channel is reported as
        // Onestore.
        metadata.put("Store", SdkState.getSdkConfig().channel.equals("GP") ? "GooglePlay" : "Onestore");
        String memory = AppInstallChecker.getStorageInfo(activity);
        metadata.put("Device RAM", memory);
        String cpu = AppInstallChecker.getCpuInfo(activity);
        metadata.put("Device CPU", cpu);
        String pkg = activity.getPackageName();
        metadata.put("Application Identifier", pkg);
        String version = AppInfo.getVersionName(activity);
        metadata.put("Application Version", version);
        metadata.put("Name", AppInfo.getAppName(activity));
        String sdkVersion = HSContext.getInstance().getDevice().getSDKVersion();
        metadata.put("Helpshift SDK Version", sdkVersion);
        metadata.put("Device Model", AppInstallChecker.getModel());
        metadata.put("OS Version", AppInstallChecker.getAndroidVersion());
        // Storage info is formatted as "free/total"
        String[] storage = memory.split("/");
        // storage[1] exists only when the string holds a '/'; for "2GB/8GB", Free Space is "2GB"
        // and Total Space is "8GB".
        metadata.put("Free Space", storage[0]);
        metadata.put("Total Space", storage[1]);
        int networkType = AppInstallChecker.getNetworkType(activity);
        // TYPE_WIFI maps to WIFI, -1 to None, any other value to Mobile.
        metadata.put("Network Type", networkType == ConnectivityManager.TYPE_WIFI ? "WIFI" : (networkType == -1 ? "None" : "Mobile"));
        metadata.put("Carrier", AppInstallChecker.getCarrierName(activity));
        metadata.put("Battery Level", AppInstallChecker.getBatteryLevel(activity));
        metadata.put("Battery Status", AppInstallChecker.getBatteryStatus(activity));
    }
}
