/*
 * Turns a parameter map plus a shared key into an MD5 request signature; md5 is package-private
 * and also serves PasswordUtil's digest.
 */
package com.sylavik.games.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures.
 */
public class SignUtil {

    /**
     * The non-null entries except "sign", sorted by key and joined as k=v with '&' (raw
     * values), followed directly by the key; returns the lowercase hex MD5 of that text.
     */
    public static String sign(Map<String, String> params, String key) {
        // A TreeMap orders keys by natural String order, so the same parameters sign the same
        // whatever map type the caller passes.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Skipping "sign" lets a map that already carries its signature be signed again to
            // check it.
            if (entry.getValue() != null && !"sign".equals(entry.getKey())) {
                sorted.put(entry.getKey(), entry.getValue());
            }
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The key follows with no separator: {b=2, a=1} with key K hashes the text "a=1&b=2K".
        builder.append(key);
        return md5(builder.toString());
    }

    static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
                // byte to exactly two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
