package com.sylavik.games.sdk.callback;

import com.sylavik.games.sdk.login2.AccountAction;

public interface ThirdPartyCallback {
    /**
     * Receives the AccountAction delegate once it is ready to use.
     */
    void onDelegateReady(AccountAction delegate);
}
