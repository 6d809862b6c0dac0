/*
 * Opens the SDK's web page activity through SdkBridge.openWebView and checks two behaviours: back
 * navigation through page history, and mailto links. openPage starts the game and checks that the
 * started intent targets UjoyProtocolActivity. It then builds that activity and checks that its
 * WebView loaded START. Both tests act on the WebView through its Robolectric shadow, either by
 * pushing history entries or by calling the WebViewClient directly.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.sylavik.games.sdk.activity.UjoyProtocolActivity;
import com.sylavik.games.sdk.login2.SdkBridge;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** Job 20: the web page. */
public class WebPageTest extends SdkTestCase {
    private static final String START = "https://help.sdkhost.example/faq";

    @Test
    public void backStepsBackThroughThePageHistory() {
        UjoyProtocolActivity page = openPage();
        WebView webView = page.findViewById(R.id.ujoy_webview);
        // The user follows a link on the page.
        shadowOf(webView).pushEntryToHistory(START);
        shadowOf(webView).pushEntryToHistory(START + "/orders");

        // The first back steps to START instead of closing; the second, with no history left,
        // finishes the page.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(START, webView.getUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // Closing the page this way sends no pay_callback event.
        assertFalse(hasEvent("pay_callback"));
    }

    @Test
    public void mailtoLinkOpensMail() {
        UjoyProtocolActivity page = openPage();
        WebView webView = page.findViewById(R.id.ujoy_webview);
        // Calls the page's WebViewClient directly, as the WebView would for a tapped link.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request("mailto:help@mail.example?subject=Order%20help&body=Hello"));

        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent's data keeps only the address; subject and body move into extras, with
        // %20 decoded to a space.
        assertEquals("mailto:help@mail.example", mail.getDataString());
        assertEquals("Order help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The game's openWebView call, then the page it starts. */
    private UjoyProtocolActivity openPage() {
        initGame();
        SdkBridge.openWebView(START);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UjoyProtocolActivity.class.getName(), intent.getComponent().getClassName());
        UjoyProtocolActivity page = Robolectric.buildActivity(UjoyProtocolActivity.class, intent).setup().get();
        assertEquals(START, ((WebView) page.findViewById(R.id.ujoy_webview)).getUrl());
        return page;
    }

    /** A link the page asks to open. */
    private static WebResourceRequest request(String url) {
        // A main-frame GET request from a user tap, with no headers.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
