package com.sylavik.games.sdk.callback;

import com.sylavik.games.sdk.login2.AccountAction;

public interface ThirdPartyCallback {
    /**
     * Receives an account screen's request for the host activity to carry out.
     */
    void onAction(AccountAction action);
}
