package com.sylavik.games.sdk.data;

/**
 * Plain holder for a key, value and label, with no checks on input.
 */
public class ChannelKey {

    public String key;

    public String value;

    public String label;

    public ChannelKey(String k, String v, String l) {
        key = k;
        value = v;
        label = l;
    }
}
