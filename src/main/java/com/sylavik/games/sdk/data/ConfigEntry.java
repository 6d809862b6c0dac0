package com.sylavik.games.sdk.data;

import com.sylavik.games.sdk.login2.AccountAction;

/**
 * Plain holder. Unset fields stay false, 0 or null.
 */
public class ConfigEntry {

    public boolean enabled;

    public int retryCount;

    public int level;

    public AccountAction config;
}
