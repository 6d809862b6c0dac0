package com.sylavik.games.sdk.data;

/**
 * A logged event as LocalStorage keeps it: the form body, its extra_info JSON and its event_time.
 */
public class ChannelKey {

    public String body;

    public String extra;

    public String eventTime;

    public ChannelKey(String body, String extra, String eventTime) {
        this.body = body;
        this.extra = extra;
        this.eventTime = eventTime;
    }
}
