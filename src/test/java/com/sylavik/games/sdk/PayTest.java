/*
 * Checks SdkBridge.pay, confirmation of delivered purchases and product details against
 * StubBackend, reading each outcome from the pay_callback events the SDK sends back to the game. A
 * pay call first creates a server order, reported as payStatus 21 with the price, and then the
 * store answers. With no store present, Google Play fails and the order is cancelled, while ONE
 * store and MyCard are driven through the purchase client's test hook and the pay web page.
 * Purchases given to PayManager are confirmed through /trade/complete, marked delivered and
 * removed from LocalStorage; depending on the server's code, an unconfirmed one is retried, kept
 * for the next login or dropped. The channel is set on SdkState's config after initGame and before
 * the guest login.
 */
package com.sylavik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.android.billingclient.api.Purchase;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;
import com.sylavik.games.sdk.activity.UjoyProtocolActivity;
import com.sylavik.games.sdk.data.AccountInfo;
import com.sylavik.games.sdk.login2.LocalStorage;
import com.sylavik.games.sdk.login2.PayManager;
import com.sylavik.games.sdk.login2.SdkBridge;
import com.sylavik.games.sdk.login2.SdkState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.stream.Collectors;

/** Jobs 17 to 19: pay, confirmation of delivered purchases, product details. */
public class PayTest extends SdkTestCase {
    /**
     * The game's order JSON: its price comes back as the msg of the 21 event, and its productId is
     * prefixed with the package name for the stores.
     */
    private static final String ORDER = "{\"gameOrderId\":\"G1\",\"productId\":\"gem100\",\"price\":4.99,"
            + "\"gameServerId\":1,\"gameRoleId\":\"R1\",\"extra\":\"x\"}";

    @Test
    public void payNeedsLogin() throws Exception {
        initGame();
        SdkBridge.pay(ORDER);
        // Without a login, pay fails with status 1 and no server order is created.
        assertEquals(1, pay(0).getInt("payStatus"));
        assertTrue(backend.requests("/trade/create").isEmpty());
    }

    @Test
    public void googlePlayWithoutStoreFailsCancelsAndLocksOut() throws Exception {
        String openId = startLoggedIn();
        SdkBridge.pay(ORDER);
        JSONObject created = pay(0);
        // 21 is sent once the server order exists; its msg carries the order's price.
        assertEquals(21, created.getInt("payStatus"));
        assertEquals("4.99", created.getString("msg"));
        String orderId = created.getString("orderId");
        // The server order belongs to the logged-in account.
        assertEquals(openId, backend.orders.get(orderId).openId);

        JSONObject failed = pay(1);
        assertEquals(1, failed.getInt("payStatus"));
        // The billing failure is reported by name, and the order is then cancelled on the server.
        assertEquals("BILLING_UNAVAILABLE", failed.getString("msg"));
        waitFor(() -> "cancelled".equals(backend.orders.get(orderId).status));

        // Another pay after that failure is refused before any order is made: there is one create
        // request in all.
        SdkBridge.pay(ORDER);
        JSONObject refused = pay(2);
        assertEquals(1, refused.getInt("payStatus"));
        // The refusal carries the text of error 20014.
        assertEquals(activity.getString(R.string.ujoy_string_err_20014), refused.getString("msg"));
        assertEquals(1, backend.requests("/trade/create").size());
    }

    @Test
    public void oneStoreWithoutStoreAppIsUnpaid() throws Exception {
        startLoggedIn("OS");
        SdkBridge.pay(ORDER);
        assertEquals(21, pay(0).getInt("payStatus"));
        JSONObject failed = pay(1);
        assertEquals(1, failed.getInt("payStatus"));
        // The ONE store failure is reported, the order is cancelled, and nothing is confirmed.
        assertEquals("ONE store service is unavailable", failed.getString("msg"));
        waitFor(() -> backend.last("/trade/cancel") != null);
        assertTrue(backend.requests("/trade/complete/onestore").isEmpty());
    }

    @Test
    public void myCardOrderOpensItsWebPage() throws Exception {
        startLoggedIn("ZY");
        SdkBridge.pay(ORDER);
        // peekNextStartedActivity waits without removing the intent, which is taken on the next
        // line.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UjoyProtocolActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("webUrl");
        // The pay page URL starts with the stub's MyCard pay address, and the order is made on the
        // mycard channel.
        assertTrue(url, url.startsWith(backend.mycardPayUrl));
        assertEquals("mycard", backend.orders.values().iterator().next().channel);

        // Leaving the MyCard page is a cancel.
        UjoyProtocolActivity page = Robolectric.buildActivity(UjoyProtocolActivity.class, intent).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        JSONObject cancelled = pay(0);
        assertEquals(1, cancelled.getInt("payStatus"));
        assertEquals(page.getString(R.string.ujoy_string_cancel), cancelled.getString("msg"));

        // The result page ends the flow with 20.
        page = Robolectric.buildActivity(UjoyProtocolActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.ujoy_webview);
        // Loading the result page finishes the activity and reports status 20.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://web.games-portal.example/result", null);
        assertTrue(page.isFinishing());
        assertEquals(20, pay(1).getInt("payStatus"));
    }

    @Test
    public void googlePurchaseIsConfirmedAndDeleted() throws Exception {
        String openId = startLoggedIn();
        String orderId = newOrder();
        // Hands a purchase to PayManager as if Play Billing had delivered it.
        PayManager.getInstance().onBillingPurchase(purchase(orderId, openId), false);
        // Index 2, because newOrder has already used the order's 21 and 1 events.
        JSONObject confirmed = pay(2);
        // 10 is sent once the server confirms the purchase and the order is delivered.
        assertEquals(10, confirmed.getInt("payStatus"));
        assertEquals(orderId, confirmed.getString("orderId"));
        assertEquals("delivered", backend.orders.get(orderId).status);
        assertEquals("google", backend.orders.get(orderId).channel);
        // A confirmed purchase is no longer kept in storage.
        assertNull(LocalStorage.getInstance().getPurchases());
    }

    @Test
    public void oneStorePurchaseIsPaidAndConfirmed() throws Exception {
        startLoggedIn("OS");
        String productId = activity.getPackageName() + ".gem100";
        // Gives the ONE store client a purchase for the product, which the pay below completes
        // with.
        PurchaseClient.deliverForTest(new PurchaseData(productId, "tok1", "ONE-1", null));
        SdkBridge.pay(ORDER);
        String orderId = pay(0).getString("orderId");
        // 20 reports the store's payment; the 10 that follows is the server's confirmation.
        assertEquals(20, pay(1).getInt("payStatus"));
        JSONObject confirmed = pay(2);
        assertEquals(10, confirmed.getInt("payStatus"));
        assertEquals(orderId, confirmed.getString("orderId"));
        // The server receives the store's purchase token with a v7_ prefix as the transaction id.
        assertEquals("v7_tok1", backend.last("/trade/complete/onestore").params.get("transactionId"));
        assertEquals("delivered", backend.orders.get(orderId).status);
        assertNull(LocalStorage.getInstance().getPurchases());

        // A destroyed store connection is made again at the next payment.
        PayManager.getInstance().billingHandler.destroy();
        PurchaseClient.deliverForTest(new PurchaseData(productId, "tok2", "ONE-2", null));
        // The second purchase's token reaching the server shows the connection was made again.
        SdkBridge.pay(ORDER);
        waitFor(() -> backend.requests("/trade/complete/onestore").size() == 2);
        assertEquals("v7_tok2", backend.last("/trade/complete/onestore").params.get("transactionId"));
    }

    @Test
    public void busyServerIsAskedAgain() throws Exception {
        String openId = startLoggedIn();
        String orderId = newOrder();
        // Two complete requests and a final 10 show the SDK asked again after code 30007.
        backend.forceCode("/trade/complete/google", 30007);
        PayManager.getInstance().onBillingPurchase(purchase(orderId, openId), false);
        assertEquals(10, pay(2).getInt("payStatus"));
        assertEquals(2, backend.requests("/trade/complete/google").size());
    }

    @Test
    public void queuedPurchaseIsNotEqualToOneWithoutOrderId() {
        // A purchase record with an order id must not equal an empty record, which has none.
        AccountInfo order = new AccountInfo();
        order.setOrderId("SO-1");
        order.setOpenId("20000001");
        assertFalse(order.equals(new AccountInfo()));
    }

    @Test
    public void keptPurchaseIsSentAgainAfterTheNextLogin() throws Exception {
        String openId = startLoggedIn();
        String kept = newOrder();
        // Code 30016 on confirmation keeps the purchase in storage.
        backend.forceCode("/trade/complete/google", 30016);
        PayManager.getInstance().onBillingPurchase(purchase(kept, openId), false);
        waitFor(() -> backend.requests("/trade/complete/google").size() == 1);
        // Lets the kept purchase be stored before the next one is sent.
        settle();
        // An order the server does not know (20021) is dropped.
        PayManager.getInstance().onBillingPurchase(purchase("SO-unknown", openId), false);
        waitFor(() -> backend.requests("/trade/complete/google").size() == 2);
        settle();
        // Only the purchase answered with 30016 is still stored.
        assertEquals(1, LocalStorage.getInstance().getPurchases().size());
        assertEquals(kept, LocalStorage.getInstance().getPurchases().get(0).getOrderId());

        // The next start of the game: the stored purchase goes out after login.
        restartProcess();
        startLoggedIn();
        // After logging in again, the stored purchase is confirmed and its order delivered.
        waitFor(() -> "delivered".equals(backend.orders.get(kept).status));
        settle();
        assertNull(LocalStorage.getInstance().getPurchases());
        // The resend after a restart sends no pay_callback to the game.
        assertFalse(hasEvent("pay_callback"));
    }

    @Test
    public void productDetailsWithoutStoreComeBackEmpty() throws Exception {
        initGame();
        SdkBridge.querySkuDetails("a,b");
        // The event text after its prefix is JSON; with no store, the sku list is empty.
        JSONObject details = new JSONObject(event("query_detail").substring("query_detail ".length()));
        assertEquals(0, details.getJSONArray("skuList").length());
    }

    private JSONObject pay(int index) throws Exception {
        // Waits until the event at that index exists, then parses it without its prefix.
        waitFor(() -> payEvents().size() > index);
        return new JSONObject(payEvents().get(index).substring("pay_callback ".length()));
    }

    private List<String> payEvents() {
        return events.stream().filter(e -> e.startsWith("pay_callback ")).collect(Collectors.toList());
    }

    /** An order from the game's pay call (the store here then fails it): 21 and then 1. */
    private String newOrder() throws Exception {
        // Counts the pay events so far, so the indices below are this order's own.
        int before = payEvents().size();
        SdkBridge.pay(ORDER);
        String orderId = pay(before).getString("orderId");
        // Also waits for the failure event, so both of the order's events are used up before the
        // caller goes on.
        pay(before + 1);
        return orderId;
    }

    /** The purchase Play Billing delivers for an order: its account id is "orderId##openId". */
    private Purchase purchase(String orderId, String openId) throws Exception {
        // The order id is embedded in the store order id and the purchase token, and the account
        // id joins it with the open id, so the SDK can match the purchase to its order.
        JSONObject json = new JSONObject().put("orderId", "GPA.1-" + orderId)
                .put("packageName", activity.getPackageName()).put("productId", activity.getPackageName() + ".gem100")
                .put("purchaseTime", 1L).put("purchaseState", 0).put("purchaseToken", "token-" + orderId)
                .put("obfuscatedAccountId", orderId + "##" + openId);
        return new Purchase(json.toString(), "c2lnbmF0dXJlKz0v");
    }

    private String startLoggedIn() throws Exception {
        // Google Play is the channel when none is given.
        return startLoggedIn("GP");
    }

    /**
     * Starts the game on a channel and logs in as a returning guest who has seen the guest hint.
     */
    private String startLoggedIn(String channel) throws Exception {
        initGame();
        // The channel is changed on the config after init has loaded it.
        SdkState.getSdkConfig().channel = channel;
        return loginAsGuest();
    }
}
