/*
 * Checks process start and SDK init against the stub backend: host application setup, router
 * config with a cached fallback, and an init failure when the host's resources lack the gameId
 * string.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import com.sylavik.games.sdk.analytics.AnalyticsManager;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.login2.SdkState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 1 and 2: the app starts, and init applies the router config. */
public class AppStartTest extends SdkTestCase {
    @Test
    public void appStartReadsHostConfigPinsFontAndStartsTrackers() {
        // A 1.5 system font scale is set first; the game activity must still see 1.0.
        RuntimeEnvironment.setFontScale(1.5f);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(1.0f, game.getResources().getConfiguration().fontScale, 0f);
        assertTrue(UJoySDK.initialized);
        assertEquals("GP", SdkState.getSdkConfig().channel);
        assertEquals(game.getString(com.sylavik.wavegirlsg.R.string.gameId), SdkState.getSdkConfig().gameId);
        assertEquals(3, AnalyticsManager.getInstance().trackers.size());
        assertNotNull(SdkState.getDeeplinkCallback());
    }

    @Test
    public void initAppliesRouterConfigAndCachesItForAFailedFetch() {
        // The router's apiVersion becomes the last path segment of the API domain.
        backend.router.put("apiVersion", "v9");
        initGame();
        assertTrue(events.toString(), hasEvent("init_success"));
        assertEquals("https://api.sdkhost.example/v9", ApiUrls.getApiDomain());

        // The next start: the router is down, the cached copy applies.
        restartProcess();
        // With the router failing after a restart, the domain must still come from the config
        // cached by the first init.
        backend.routerFails = true;
        initGame();
        assertTrue(hasEvent("init_success"));
        assertEquals("https://api.sdkhost.example/v9", ApiUrls.getApiDomain());
    }

    @Test
    @Config(application = NoGameIdApplication.class)
    public void incompleteHostConfigFailsInit() {
        // Init must fail with the 10002 error text when gameId cannot be resolved.
        initGame();
        assertEquals("init_fail " + activity.getString(R.string.ujoy_string_err_10002), event("init_fail"));
        assertFalse(hasEvent("init_success"));
    }

    /** A host whose resources lack the gameId string. */
    public static class NoGameIdApplication extends TestHostApplication {
        /**
         * Built once and reused, so every getResources call returns the same wrapping instance.
         */
        private Resources resources;

        @Override
        @SuppressWarnings("deprecation")
        public Resources getResources() {
            Resources base = super.getResources();
            if (resources == null) {
                // Wraps the base assets, metrics and configuration so only the identifier lookup
                // differs.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String defType, String defPackage) {
                        // Returning 0 for gameId mimics a host that never defined it; other names
                        // resolve as usual.
                        return "gameId".equals(name) ? 0 : super.getIdentifier(name, defType, defPackage);
                    }
                };
            }
            return resources;
        }
    }
}
