/*
 * Checks the connect/billing channel end to end through MainActivity, with the store's answer
 * delivered as the result of the screen that purchase starts. The tests cover argument checks,
 * cancelling and failing, a paid purchase becoming the active one, and calls made after destroy.
 */
package com.cynevik.connect;

import static com.cynevik.connect.Dart.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String BILLING = "connect/billing";

    @Test
    public void purchaseNeedsAProductAndReportsAnUnpaidScreen() {
        final MainActivity activity = Dart.launch().get();
        assertEquals("error bad_args productId is required", call(activity, BILLING, "purchase", null).text);
        assertEquals("error bad_args productId is required",
                call(activity, BILLING, "purchase", Map.of("productId", "  ")).text);
        // A rejected purchase starts no screen, so there is no result to deliver.
        assertFalse(Dart.leaveScreen(activity, Activity.RESULT_CANCELED, null));

        final Dart.Answer left = call(activity, BILLING, "purchase", Map.of("productId", "premium"));
        // A valid purchase leaves the call unanswered until the started screen returns a result.
        assertNull(left.text);
        Dart.leaveScreen(activity, Activity.RESULT_CANCELED, null);
        assertEquals("error cancelled Purchase cancelled by the user", left.text);

        final Dart.Answer failed = call(activity, BILLING, "purchase", Map.of("productId", "premium"));
        // RESULT_FIRST_USER is 1, which the error text reports as the store result.
        Dart.leaveScreen(activity, Activity.RESULT_FIRST_USER, null);
        assertEquals("error failed Purchase failed, store result 1", failed.text);
        assertEquals("not implemented", call(activity, BILLING, "restore", null).text);
    }

    @Test
    public void paidPurchaseBecomesTheActivePurchase() {
        final MainActivity activity = Dart.launch().get();
        // Before any purchase the active purchase comes back with a null product and zero time
        // rather than as an error.
        assertEquals("success {isSubscribed=false}", call(activity, BILLING, "queryPurchases", null).text);
        assertEquals("success {productId=null, purchaseTime=0}",
                call(activity, BILLING, "queryActivePurchase", null).text);

        final Dart.Answer paid = call(activity, BILLING, "purchase", Map.of("productId", "premium"));
        // The purchaseData extra carries the purchase as JSON; its productId and purchaseTime are
        // what queryActivePurchase reports afterwards.
        Dart.leaveScreen(activity, Activity.RESULT_OK, new Intent()
                .putExtra("purchaseData", "{\"productId\":\"premium\",\"purchaseTime\":1765843200000}"));
        assertEquals("success {success=true}", paid.text);
        assertEquals("success {isSubscribed=true}", call(activity, BILLING, "queryPurchases", null).text);
        assertEquals("success {productId=premium, purchaseTime=1765843200000}",
                call(activity, BILLING, "queryActivePurchase", null).text);
    }

    @Test
    public void billingIsUnavailableAfterDestroy() {
        final ActivityController<MainActivity> controller = Dart.launch();
        controller.pause().stop().destroy();
        // After destroy the channel still answers, but with an unavailable error instead of a
        // result.
        assertEquals("error unavailable billing not ready",
                call(controller.get(), BILLING, "queryPurchases", null).text);
    }
}
