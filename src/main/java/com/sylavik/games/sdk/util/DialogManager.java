package com.sylavik.games.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Toasts, overlay removal, input checks and small string helpers.
 */
public class DialogManager {

    /** How long after the guest hint was shown it shows again. */
    public static final long GUEST_HINT_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showError(Context context, String text) {
        showToast(context, text);
    }

    /** Removes an overlay view from its parent; a null view or a detached one is left alone. */
    public static void dismiss(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 6 to 20 characters. */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    /** Keeps the first character and the domain: "alice@example.com" becomes "a***@example.com". */
    public static String maskEmail(String email) {
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at);
    }

    public static boolean isIntervalElapsed(long last, long now) {
        return now - last >= GUEST_HINT_INTERVAL_MS;
    }

    /** Null-safe: a null list contains nothing. */
    public static boolean containsValue(String[] list, String value) {
        if (list == null) {
            return false;
        }
        for (String item : list) {
            if (TextUtils.equals(item, value)) {
                return true;
            }
        }
        return false;
    }

    /** Resolves "R.type.name" in the app's package; 0 when absent. */
    public static int getResourceId(Context context, String name) {
        String[] parts = name.split("\\.");
        if (parts.length != 3) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    /** The text of "R.string.name", or "" when absent. */
    public static String getConfigString(Context context, String name) {
        int resId = getResourceId(context, name);
        return resId > 0 ? context.getString(resId) : "";
    }

    /** Wait before the next retry: grows as retries run out. */
    public static long getRetryDelay(int retriesLeft) {
        return Math.max(1, 4 - retriesLeft) * 1000L;
    }

    /**
     * Epoch milliseconds as decimal digits, so the text stays unchanged through form encoding and
     * JSON.
     */
    public static String formatTime(long millis) {
        return String.valueOf(millis);
    }

    /** k=v&k=v form body, keys and values URL-encoded as UTF-8; null values are left out. */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        return builder.toString();
    }
}
