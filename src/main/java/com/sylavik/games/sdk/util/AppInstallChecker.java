/*
 * Static probes of the running device: package presence, active network, carrier, build fields,
 * locale, screen size class, data-partition space, primary ABI and battery state. Each method asks
 * the system afresh on every call and shares no state with the others. Where a system service
 * comes back null, the method returns a fallback value instead of throwing.
 */
package com.sylavik.games.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Installed apps, network state and device information.
 */
public class AppInstallChecker {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters; a missing package throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** ConnectivityManager's type of the active network (1 is WIFI), or -1 when offline. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also reports -1, so callers never get a type
        // for a dropped link.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Devices without a telephony service get an empty carrier name.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; the size constants grow with the screen, so
        // LARGE and XLARGE both count as tablets.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Free and total space of the data partition in MB, as "free/total". */
    public static String getStorageInfo(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Integer division truncates: 1.5 MB of free space is reported as 1.
        long mb = 1024L * 1024L;
        return statFs.getAvailableBytes() / mb + "/" + statFs.getTotalBytes() / mb;
    }

    public static String getCpuInfo(Context context) {
        // The first supported ABI is the device's preferred one; Build.HARDWARE is used only when
        // the list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.HARDWARE;
    }

    /** Battery charge in percent, -1 when unknown. */
    public static int getBatteryLevel(Context context) {
        // Registering a null receiver for the sticky battery intent just returns its last
        // broadcast without subscribing to later ones.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scales to percent, for example level 45 on scale 50 gives 90; a missing extra or a zero
        // scale gives -1 instead of a division by zero.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    public static String getBatteryStatus(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "Charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "Discharging";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "Not charging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "Full";
            default:
                return "Unknown";
        }
    }
}
