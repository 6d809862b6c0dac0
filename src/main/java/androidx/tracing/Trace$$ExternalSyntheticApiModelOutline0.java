/*
 * Static factory methods each build one platform object with the `new` operator and return it,
 * with no checks or other work. The four void methods have empty bodies. The methods share no
 * state and need no call order.
 */
package androidx.tracing;

import android.adservices.topics.GetTopicsRequest;
import android.app.NotificationChannel;
import android.hardware.lights.LightState;
import android.hardware.lights.LightsRequest;
import android.security.keystore.KeyGenParameterSpec;

import java.util.concurrent.CompletableFuture;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * The id, user-visible name and importance level go unchanged to the NotificationChannel
     * constructor.
     */
    public static /* synthetic */ NotificationChannel newNotificationChannel(String str, CharSequence charSequence, int n) {
        return new NotificationChannel(str, charSequence, n);
    }

    public static /* synthetic */ LightState.Builder newLightStateBuilder() {
        return new LightState.Builder();
    }

    public static /* synthetic */ LightsRequest.Builder newLightsRequestBuilder() {
        return new LightsRequest.Builder();
    }

    /**
     * The string is the keystore alias and the int holds the key purpose flags.
     */
    public static /* synthetic */ KeyGenParameterSpec.Builder newKeyGenParameterSpecBuilder(String string, int n) {
        return new KeyGenParameterSpec.Builder(string, n);
    }

    /**
     * The returned future is incomplete, so callers must complete it themselves.
     */
    public static /* synthetic */ CompletableFuture newCompletableFuture() {
        return new CompletableFuture<>();
    }

    /**
     * This method and the three below return at once with no effect.
     */
    public static /* synthetic */ void doNothing() {
    }

    public static /* synthetic */ void noOp1() {
    }

    public static /* synthetic */ void noOp2() {
    }

    public static /* synthetic */ void noOp3() {
    }
}
