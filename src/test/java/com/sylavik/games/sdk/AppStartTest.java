package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.login2.SdkState;

import org.junit.Test;

/** Jobs 1 and 2: the app starts, and init applies the router config. */
public class AppStartTest extends SdkTestCase {
    @Test
    public void initAppliesRouterConfig() {
        backend.router.put("domain", "https://api.sdkhost.example");
        backend.router.put("apiVersion", "v9");
        initGame();
        assertTrue(events.toString(), hasEvent("init_success"));
        assertEquals("GP", SdkState.getSdkConfig().channel);
        assertEquals("https://api.sdkhost.example/v9", ApiUrls.getApiDomain());
    }
}
