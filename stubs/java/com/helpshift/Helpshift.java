// Stand-in for the Helpshift SDK X (not served by Maven; the served android-helpshift-aar is an
// older, different API). install keeps what it is given; showFAQs and showConversation open
// nothing and record the last call in static fields that tests read.
package com.helpshift;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class Helpshift {
    public static String platformId;
    public static String domain;
    public static Map<String, Object> installConfig;

    /** "FAQs" or "conversation": the screen the last show call asked for. */
    public static String lastShown;
    public static Activity lastActivity;
    /** Copy of the map given to the last show call; its "customMetadata" entry holds the metadata. */
    public static Map<String, Object> lastMetadata;

    public static void install(Application application, String platformId, String domain, Map<String, Object> config) {
        Helpshift.platformId = platformId;
        Helpshift.domain = domain;
        Helpshift.installConfig = new HashMap<>(config);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        record("FAQs", activity, config);
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        record("conversation", activity, config);
    }

    private static void record(String screen, Activity activity, Map<String, Object> config) {
        lastShown = screen;
        lastActivity = activity;
        lastMetadata = new HashMap<>(config);
    }
}
