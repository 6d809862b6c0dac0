/*
 * Covers the SDK's platform services under Robolectric: help through a web page or Helpshift,
 * Google sign-in through the CredentialManager shadow declared at the end, Facebook login and
 * share, driven by handing results to UJoySDK.onActivityResult, Instagram share through a
 * FileProvider URI, Firebase push setup and token forwarding, store review, and the device id.
 * Installed apps are simulated with the package manager shadow, and photos are real PNG files in
 * the activity's files directory. CredentialService reads its static googleCredential when a
 * credential is requested, so a test sets it before the tap that asks.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;
import android.util.Base64;

import backend.StubBackend;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.facebook.login.LoginManager;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.FirebaseApp;
import com.helpshift.Helpshift;
import com.sylavik.games.sdk.billing.BillingFactory;
import com.sylavik.games.sdk.billing.OrderCallback;
import com.sylavik.games.sdk.login2.LoginManager2;
import com.sylavik.games.sdk.login2.SdkBridge;
import com.sylavik.games.sdk.service.UjoyFCMMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/** Jobs 21 to 24, 28 and 29: support, platform sign-in, share, push, review, device id (25 in DeepLinkTest). */
@Config(shadows = PlatformServicesTest.CredentialService.class)
public class PlatformServicesTest extends SdkTestCase {
    /**
     * The application context, used for prefs, the package manager and calls that need no
     * activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void faqShowsWebPageLoggedOutAndHelpshiftLoggedIn() {
        // Cleared so that the value checked next can only have come from init.
        Helpshift.platformId = null;
        initGame();
        assertEquals("sample_app_id", Helpshift.platformId);
        SdkBridge.showFaqs("{\"level\":\"3\"}");
        // Logged out, the FAQ opens the protocol web page at the FAQ URL.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://help.sdkhost.example/faq", page.getStringExtra("webUrl"));

        loginAsGuest();
        SdkBridge.showFaqs("{\"level\":\"3\"}");
        assertEquals("FAQs", Helpshift.lastShown);
        // Helpshift gets the game's JSON merged with the account's open id and the store name.
        Map<?, ?> meta = (Map<?, ?>) Helpshift.lastMetadata.get("customMetadata");
        assertEquals("3", meta.get("level"));
        assertEquals(LoginManager2.getInstance().getAccount().getOpenId(), meta.get("Open ID"));
        assertEquals("GooglePlay", meta.get("Store"));
        SdkBridge.showConversation(null);
        assertEquals("conversation", Helpshift.lastShown);
    }

    @Test
    public void googleSignInSendsTheIdTokenToLogin() {
        initGame();
        UJoySDK.switchAccount(activity);
        // No credential on offer, so sign-in fails with the service's message.
        CredentialService.googleCredential = null;
        activity.findViewById(R.id.ujoy_login_google).performClick();
        waitFor(() -> "No credentials available".equals(ShadowToast.getTextOfLatestToast()));
        // A failed sign-in sends no login request.
        assertNull(backend.last("/user/login"));

        // A token with only a sub claim; the SDK takes the Google id from sub.
        String idToken = jwt("{\"sub\":\"g-sub-1\"}");
        // Builds the credential's data bundle as the credential service would return it.
        CredentialService.googleCredential = new GoogleIdTokenCredential.Builder()
                .setId("player@example.com").setIdToken(idToken).build().getData();
        activity.findViewById(R.id.ujoy_login_google).performClick();
        assertTrue(event("login_success").contains("\"googleId\":\"g-sub-1\""));
        StubBackend.Request login = backend.last("/user/login");
        assertEquals("google", login.params.get("type"));
        // The ID token itself is sent as the password of a google login.
        assertEquals(idToken, login.params.get("password"));
    }

    @Test
    public void googleSignInWithoutAnActivityReportsTheFailure() {
        initGame();
        List<String> failures = new CopyOnWriteArrayList<>();
        // Given the application context and not an activity, the Google login must report a
        // failure.
        BillingFactory.createLoginPlatform(4).login(app, new OrderCallback() {
            @Override public void onFailure(int code, String message) { failures.add(message); }
            @Override public void onSuccess(String openId, String token) { }
        });
        // onFailure is called exactly once.
        assertEquals(1, failures.size());
    }

    @Test
    public void facebookLoginSendsTheAccessTokenToLogin() {
        initGame();
        UJoySDK.switchAccount(activity);
        activity.findViewById(R.id.ujoy_login_facebook).performClick();
        // A cancelled Facebook login shows the library's cancel message.
        facebookAnswers(Activity.RESULT_CANCELED);
        waitFor(() -> "Cancelled by user".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.ujoy_login_facebook).performClick();
        facebookAnswers(Activity.RESULT_OK);
        // The token's user id becomes facebookId in the success event, and the token itself is
        // sent as the password.
        assertTrue(event("login_success").contains("\"facebookId\":\"fb-user-1\""));
        StubBackend.Request login = backend.last("/user/login");
        assertEquals("facebook", login.params.get("type"));
        assertEquals("fb-token", login.params.get("password"));
    }

    @Test
    public void facebookShareSignsInOnceThenSharesThePhoto() throws Exception {
        // A phone grants INTERNET at install; no Facebook session is left from an earlier test.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.INTERNET);
        LoginManager.getInstance().logOut();
        initGame();
        String photo = photo();
        SdkBridge.shareToFacebook(photo);
        // Without the Facebook app installed, share stops at a toast.
        assertEquals("Please install Facebook first.", ShadowToast.getTextOfLatestToast());

        install("com.facebook.katana");
        SdkBridge.shareToFacebook(new File(activity.getFilesDir(), "missing.png").getPath());
        // A missing file fails the share with its path in the event.
        assertTrue(event("share_fail").contains("missing.png"));

        SdkBridge.shareToFacebook(photo);
        // The first share signs in: the login activity is answered OK, then the share dialog it
        // starts is answered.
        facebookAnswers(Activity.RESULT_OK);
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        // A protocol result with an empty bundle reads as a successful share.
        UJoySDK.onActivityResult(activity, dialog.requestCode, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, new Bundle(), null));
        // Waits for the share_success event.
        event("share_success");
    }

    @Test
    public void instagramShareHandsThePhotoOverThroughFileProvider() throws Exception {
        // CLOSE_SHARE_CHANNEL naming facebook makes the Facebook share do nothing, even with the
        // app installed.
        backend.router.put("CLOSE_SHARE_CHANNEL", Arrays.asList("facebook"));
        initGame();
        String photo = photo();
        install("com.facebook.katana");
        SdkBridge.shareToFacebook(photo);
        SdkBridge.shareToIns(photo);
        assertEquals("Please install Instagram first.", ShadowToast.getTextOfLatestToast());
        // One toast in all: the closed Facebook channel showed none and started no activity.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        install("com.instagram.android");
        SdkBridge.shareToIns(photo);
        // The started activity carries the Instagram send intent in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getComponent().getPackageName());
        // The photo goes out as a content URI from the SDK's provider, mapped under files/.
        assertEquals(Uri.parse("content://com.sylavik.games.sdk.provider/files/shot.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pushSetsUpFirebaseFromTheBundledConfigAndPassesEachNewToken() throws Exception {
        freshFirebase();
        List<String> tokens = new CopyOnWriteArrayList<>();
        // Collects each token the SDK passes to the game.
        UJoySDK.setFcmTokenCallBack(tokens::add);
        initGame();
        // The project id comes from the bundled Firebase config.
        assertEquals("sample-project", FirebaseApp.getInstance().getOptions().getProjectId());
        SdkBridge.subscribeToTopic("news");
        // Firebase queues the subscriptions until Play services can send them.
        waitFor(() -> app.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").equals("S!UJOY_NOTIFY,S!news,"));

        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The manifest routes Firebase messaging events to the SDK's service.
        assertEquals(UjoyFCMMessagingService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        UjoyFCMMessagingService service = Robolectric.setupService(UjoyFCMMessagingService.class);
        service.onNewToken("t1");
        // A repeat of the same token is not passed on; only the change to t2 is.
        service.onNewToken("t1");
        service.onNewToken("t2");
        assertEquals(Arrays.asList("t1", "t2"), tokens);
    }

    @Test
    public void storeReviewWithoutPlayStoreIsLogged() {
        initGame();
        SdkBridge.showStoreReview();
        // Without the Play Store, the review failure is logged under the SDK's tag.
        waitFor(() -> ShadowLog.getLogsForTag("UjoySDK").stream()
                .anyMatch(log -> log.msg.startsWith("error:") && log.msg.contains("PLAY_STORE_NOT_FOUND")));
    }

    @Test
    public void deviceIdFallsBackToAndroidIdWithoutPlayServices() {
        List<String> ids = new CopyOnWriteArrayList<>();
        UJoySDK.getDeviceId(app, ids::add);
        waitFor(() -> !ids.isEmpty());
        assertEquals("a1b2c3d4e5f60012", ids.get(0)); // TestHostApplication's ANDROID_ID
    }


    /** Facebook's login activity finishing for the request it was started with; the game forwards the result. */
    private void facebookAnswers(int resultCode) {
        // The login activity started for a result, with the request code to answer.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The Facebook request travels inside the start intent; the result must be built for that
        // same request.
        LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable("request");
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user-1",
                Collections.singletonList("public_profile"), null, null, null, null, null, null);
        // OK gives a token result for fb-user-1; any other code gives a cancel result.
        LoginClient.Result result = resultCode == Activity.RESULT_OK
                ? LoginClient.Result.createTokenResult(request, token)
                : LoginClient.Result.createCancelResult(request, null);
        // Passes the result through the SDK as the game's activity would.
        UJoySDK.onActivityResult(activity, started.requestCode, resultCode, new Intent().putExtra(LoginFragment.RESULT_KEY, result));
    }

    /** As in a fresh process: no Firebase app, and no topic store kept from an earlier test. */
    private void freshFirebase() throws Exception {
        // Deletes every Firebase app so init has to set one up again.
        for (FirebaseApp firebase : FirebaseApp.getApps(app)) {
            firebase.delete();
        }
        // The topic store keeps a static cache; clearing it through reflection drops subscriptions
        // from earlier tests.
        Method clearCaches = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches");
        clearCaches.setAccessible(true);
        clearCaches.invoke(null);
    }

    private String photo() throws Exception {
        File file = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 by 4 bitmap written as PNG gives the share a real image file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package so the SDK finds the app installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static String jwt(String claims) {
        // URL-safe Base64 without line breaks or padding, as JWT parts are written.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        // Header, claims and a fixed third part joined by dots; nothing checks a signature here.
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), flags) + "."
                + Base64.encodeToString(claims.getBytes(), flags) + ".sig";
    }

    /** The phone's credential service: no account to offer, or the Google ID credential a test sets. */
    @Implements(CredentialManager.class)
    public static class CredentialService {
        /**
         * Static, so it is shared by every test; a test sets it before asking for a credential.
         */
        static Bundle googleCredential;

        @Implementation
        protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal signal,
                Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
            // Read when the request is made, so a later change does not affect a request already
            // running.
            Bundle data = googleCredential;
            // Answers through the caller's executor, as the real service does.
            executor.execute(() -> {
                if (data == null) {
                    // TYPE_NO_CREDENTIAL with the message that the Google sign-in test expects to
                    // see in a toast.
                    callback.onError(new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available"));
                } else {
                    callback.onResult(new GetCredentialResponse(new Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)));
                }
            });
        }
    }
}
