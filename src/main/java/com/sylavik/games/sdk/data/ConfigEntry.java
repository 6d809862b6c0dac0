package com.sylavik.games.sdk.data;

import com.sylavik.games.sdk.login2.AccountAction;

/**
 * One row of the user center or bind list: title and icon resource ids, the bound state and the
 * action a tap sends. Unset fields stay false, 0 or null.
 */
public class ConfigEntry {

    public boolean bound;

    public int titleId;

    public int iconId;

    public AccountAction action;
}
