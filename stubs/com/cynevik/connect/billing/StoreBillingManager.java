// Stand-in for the store's billing client (the store app's purchase screen and its records).
// The store is not rebuilt: the purchase screen is an intent for a result, and only a result
// that carries the store's purchase data, which nothing but a test's own call delivers, is paid.
package com.cynevik.connect.billing;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class StoreBillingManager implements BillingManager {

    public static final String ACTION_PURCHASE = "com.cynevik.connect.billing.PURCHASE";
    public static final String EXTRA_PRODUCT_ID = "productId";
    /** The store's purchase data: JSON with productId and purchaseTime. */
    public static final String EXTRA_PURCHASE_DATA = "purchaseData";
    public static final int REQUEST_PURCHASE = 4201;

    private final Activity activity;
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean connected;
    private PurchaseCallback pending;

    StoreBillingManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startConnection() {
        connected = true;
    }

    @Override
    public void purchase(String productId, PurchaseCallback callback) {
        if (!connected) {
            callback.onFailure("Billing is not connected");
            return;
        }
        pending = callback;
        activity.startActivityForResult(
                new Intent(ACTION_PURCHASE).putExtra(EXTRA_PRODUCT_ID, productId), REQUEST_PURCHASE);
    }

    @Override
    public void queryActivePurchase(ActivePurchaseCallback callback) {
        callback.onResult(purchases.isEmpty() ? null : purchases.get(purchases.size() - 1));
    }

    @Override
    public void queryPurchases(SubscriptionCallback callback) {
        callback.onResult(!purchases.isEmpty());
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE || pending == null) {
            return;
        }
        final PurchaseCallback callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onFailure("Purchase cancelled by the user");
            return;
        }
        final String details = data != null ? data.getStringExtra(EXTRA_PURCHASE_DATA) : null;
        if (resultCode != Activity.RESULT_OK || details == null) {
            callback.onFailure("Purchase failed, store result " + resultCode);
            return;
        }
        try {
            final JSONObject json = new JSONObject(details);
            purchases.add(new Purchase(json.getString("productId"), json.getLong("purchaseTime")));
        } catch (JSONException e) {
            callback.onFailure("Purchase failed, unreadable purchase data: " + e.getMessage());
            return;
        }
        callback.onSuccess(details);
    }

    @Override
    public void disconnect() {
        connected = false;
        pending = null;
    }
}
