/*
 * Tests MainActivity.Pay against GameServer with a PaymentListener of the test's own: order
 * creation, the store flow, failures, validation and consumption, restoring at launch,
 * pre-registration gifts, the choice of payment mode, one payment at a time and the stored order
 * list. Purchases are made by writing their JSON into the billing_standin preferences and handing
 * them to BillingManager's private purchasesListener by reflection. Tests wait on the server's
 * received requests, the listener's heard list and those preferences. Game is built before each
 * test but launched inside it, so choose can change the server first.
 */
package com.prirotia.twgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.interf.PaymentListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String GEM = "com.prirotia.twgp.gem1";
    /**
     * The three values combine as "extension_productId_game_orderId", giving "10_p1_game_A7" in
     * the create-order request. %s fills payProductId.
     */
    private static final String ORDER = "{\"orderId\":\"A7\",\"productId\":\"p1\",\"payProductId\":\"%s\",\"price\":4.99,\"extension\":\"10\"}";
    private Game game;
    /**
     * Synchronized because the listener may be called from threads other than the test's.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() throws Exception {
        // Not launched here, so a test can change the server's app config and payment type before
        // init reads them.
        game = new Game();
    }

    @After
    public void end() {
        game.settle();
    }

    private void launch() {
        game.launch().await("INIT_CALLBACK");
        // the game's listener only logs payments: listen in its place
        QuatetiaSDK.setPaymentListener(new PaymentListener() {
            public void setupHelperFailed(String msg) {
                heard.add("setupFailed:" + msg);
            }

            public void paymentStart(String msg) {
                heard.add("start:" + msg);
            }

            public void paymentFailed(String errorMsg) {
                heard.add("failed:" + errorMsg);
            }

            public void paymentSuccess(String msg) {
                heard.add("success:" + msg);
            }

            public void otherPaymentFinish() {
                heard.add("other");
            }
        });
    }

    private String pay(String product) {
        game.activity.Pay(String.format(ORDER, product));
        game.until("the store's answer", () -> heard.contains("failed:The purchase was not paid"));
        game.until("the report", () -> game.server.received("payment-report-error").size() == 1);
        return game.server.received("payment-report-error").get(0).optString("id");
    }

    /**
     * Entries here are keyed by purchase token, and tests treat an entry's disappearance as the
     * sign that the purchase was consumed.
     */
    private static SharedPreferences owned() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("billing_standin", Context.MODE_PRIVATE);
    }

    private static String storedOrders() {
        // The game's stored orders as one string, or empty when none are saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("quatetia_sdk", Context.MODE_PRIVATE).getString("gOrders", "");
    }

    /** A purchase the Play account owns, as the store gives it. */
    private static Purchase owns(String tradeId, String token, int state) throws Exception {
        String json = new JSONObject().put("orderId", "GPA." + token).put("productId", GEM).put("purchaseToken", token)
                .put("purchaseState", state).put("obfuscatedProfileId", tradeId).toString();
        owned().edit().putString(token, json).commit();
        return new Purchase(json, "");
    }

    private static void deliver(Purchase purchase) throws Exception {
        Field f = BillingManager.class.getDeclaredField("purchasesListener");
        f.setAccessible(true);
        // The test builds the result through BillingResult's private constructor, with response
        // code 0, which is OK.
        Constructor<BillingResult> ok = BillingResult.class.getDeclaredConstructor(int.class, String.class);
        ok.setAccessible(true);
        ((PurchasesUpdatedListener) f.get(BillingManager.getInstance())).onPurchasesUpdated(ok.newInstance(0, ""), Collections.singletonList(purchase));
    }

    @Test
    public void payRequestsTheOrderLaunchesTheStoreAndAnUnpaidAnswerFails() throws Exception {
        launch();
        String tradeId = pay(GEM);
        JSONObject order = game.server.received("create-order").get(0);
        assertEquals(GEM, order.getString("productId"));
        assertEquals("google-play", order.getString("storeName"));
        JSONObject extra = new JSONObject(order.getString("extra"));
        assertEquals("A7", extra.getString("cp_order_id"));
        assertEquals("10_" + "p1_game_A7", extra.getString("extension"));
        assertEquals("start:" + GEM, heard.get(0));
        // The order was saved under the server's trade id before the store answered.
        assertTrue(storedOrders().contains("\"orderId\":\"" + tradeId + "\""));
        // An unpaid answer sends no validate-order request.
        assertEquals(0, game.server.received("validate-order").size());
    }

    @Test
    public void paidPurchaseIsValidatedConsumedAndTracked() throws Exception {
        launch();
        String tradeId = pay(GEM);
        deliver(owns(tradeId, "tok1", Purchase.PurchaseState.PURCHASED));
        game.until("the purchase consumed", () -> !owned().contains("tok1"));
        // After success the order is dropped from the stored list as well.
        game.until("the order dropped", () -> !storedOrders().contains(tradeId));
        assertTrue(heard.contains("success:" + GEM));
        JSONObject validate = game.server.received("validate-order").get(0);
        assertEquals(tradeId, validate.getString("orderId"));
        // The price 4.99 is sent as the string "4.99", with the currency USD.
        assertEquals("4.99", validate.getString("amount"));
        assertEquals("USD", validate.getString("currencyCode"));
        assertEquals("tok1", validate.getString("token"));
        // A purchase delivered during play is validated with isRealOrder "true". A restored one
        // gets "false".
        assertEquals("true", validate.getString("isRealOrder"));
    }

    @Test
    public void badInputStartsNothingAndAnEmptyOrForeignProductFails() throws Exception {
        launch();
        game.activity.Pay("not json");
        game.activity.Pay("{\"orderId\":\"A7\",\"productId\":\"p1\"}");
        // Invalid JSON and an order without payProductId both start nothing, so 300 ms later the
        // listener has heard nothing.
        game.run(300);
        assertTrue(heard.isEmpty());

        game.activity.Pay(String.format(ORDER, ""));
        game.until("the failure", () -> heard.contains("failed:Payment product id is empty"));
        // Settling first lets the thread that sends the payment-error finish before it is read.
        game.settle();
        assertEquals("Payment product id is empty", game.server.received("payment-error").get(0).getString("message"));

        // The server now answers the order with another product, so the game must refuse it.
        game.server.orderProductId = "com.prirotia.twgp.other";
        game.activity.Pay(String.format(ORDER, GEM));
        game.until("the failure", () -> heard.size() == 3 && heard.get(2).contains("Received id com.prirotia.twgp.other"));
        game.until("the report", () -> game.server.received("payment-error").size() == 2);
        // Neither failure sends a payment-report-event.
        assertEquals(0, game.server.received("payment-report-event").size());
    }

    private AlertDialog choose(int type) throws Exception {
        // Both values are set before launch so init picks them up. The role must enter the game
        // and the open-server reply must arrive before Pay can offer the choice.
        game.server.appConfig.put("isOpenTPayment", "1");
        game.server.paymentType = type;
        launch();
        game.activity.SendEnterGameMsg("{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":3}");
        game.until("the open-server reply", () -> game.server.received("tracking-open-server").size() == 1);
        game.settle();
        game.activity.Pay(String.format(ORDER, GEM));
        game.run(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void paymentModeTwoLetsThePlayerChoose() throws Exception {
        AlertDialog dialog = choose(2);
        assertEquals("Choose how to pay", shadowOf(dialog).getMessage().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Other", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Cancel fails the payment with "Payment Canceled" instead of starting anything.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        game.run(100);
        assertEquals("failed:Payment Canceled", heard.get(0));

        game.activity.Pay(String.format(ORDER, GEM));
        game.run(100);
        // The negative button takes the store path, which starts the GEM purchase.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.until("the store path", () -> heard.contains("start:" + GEM));
    }

    @Test
    public void otherPaymentModeOpensTheServersPaymentPage() throws Exception {
        // Mode 3 shows no choice and goes straight to the server's page.
        choose(3);
        game.until("the page", () -> heard.contains("other"));
        Intent page = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page is the server's /pay URL with the trade id as a query parameter.
        assertTrue(page.getDataString().startsWith(game.server.url() + "/pay?tradeId="));
        assertEquals(GEM, game.server.received("other-payment").get(0).getString("productId"));
    }

    @Test
    public void unconsumedPurchaseIsRestoredAtTheNextLaunch() throws Exception {
        launch();
        String tradeId = pay(GEM);
        // The purchase is owned but never delivered, so only the next launch can find it.
        owns(tradeId, "tok2", Purchase.PurchaseState.PURCHASED);
        // restart destroys the activity and resets the singletons, but preferences stay, so the
        // launch finds the owned purchase.
        game.restart().await("INIT_CALLBACK");
        game.until("the purchase consumed", () -> !owned().contains("tok2"));
        game.until("the order dropped", () -> !storedOrders().contains(tradeId));
        assertEquals("false", game.server.received("validate-order").get(0).getString("isRealOrder"));
    }

    @Test
    public void preRegistrationGiftWaitsForTheFirstRole() throws Exception {
        owned().edit().putString("gift1", new JSONObject().put("productId", GEM).put("purchaseToken", "gift1")
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString()).commit();
        launch();
        game.run(500);
        // Before any role exists, the gift is not validated.
        assertEquals(0, game.server.received("validate-order").size());
        game.activity.SendCreateRoleMsg("{\"roleId\":\"r1\",\"roleName\":\"Ann\"}");
        game.until("the gift consumed", () -> !owned().contains("gift1"));
        // The transactionId starts with "gift", the gift's token.
        assertTrue(game.server.received("validate-order").get(0).getString("transactionId").startsWith("gift"));
    }

    @Test
    public void onePaymentAtATime() throws Exception {
        launch();
        game.activity.Pay(String.format(ORDER, GEM));
        game.activity.Pay(String.format(ORDER, GEM));
        // One idle runs both Pay calls. From here on the looper is not stepped until the game's
        // threads end.
        shadowOf(Looper.getMainLooper()).idle();
        // both orders are answered while the looper waits, so the second reaches the store while
        // the first is in flight
        while (!game.running().isEmpty()) {
            Thread.sleep(20);
        }
        game.settle();
        int started = 0;
        for (JSONObject report : game.server.received("payment-report-event")) {
            started += "czStart".equals(report.optString("message")) ? 1 : 0;
        }
        // Only one of the two payments reached "czStart".
        assertEquals(1, started);
    }

    @Test
    public void aStoredOrderIsReplacedByOrderId() throws Exception {
        launch();
        String tradeId = pay(GEM);
        // A pending purchase updates the stored order that has the same orderId.
        deliver(owns(tradeId, "tok3", Purchase.PurchaseState.PENDING));
        String orders = storedOrders();
        String key = "\"orderId\":\"" + tradeId + "\"";
        // The same first and last index means the order appears exactly once.
        assertEquals(orders.indexOf(key), orders.lastIndexOf(key));
        assertTrue(orders.contains("\"token\":\"tok3\""));
        assertTrue(orders.contains("\"isPending\":\"true\""));
    }

    @Test
    public void code40006CountsAsAccepted() throws Exception {
        launch();
        String tradeId = pay(GEM);
        Purchase purchase = owns(tradeId, "tok4", Purchase.PurchaseState.PURCHASED);
        deliver(purchase);
        game.until("the purchase consumed", () -> !owned().contains("tok4"));
        // the store hands the same purchase again; the server has it already
        owns(tradeId, "tok4", Purchase.PurchaseState.PURCHASED);
        deliver(purchase);
        game.until("the second consume", () -> !owned().contains("tok4"));
        // The second delivery also ends in success, so the listener hears success twice.
        assertEquals(2, Collections.frequency(heard, "success:" + GEM));
    }
}
