/*
 * Declares the billing operations the app calls and the callbacks that carry their results, so
 * callers never depend on a particular store; BillingManagerFactory supplies the implementation.
 * Every result arrives through a callback rather than a return value, and a Purchase carries only
 * a product id and a purchase time.
 */
package com.cynevik.connect.billing;

import android.content.Intent;

/** The store's billing as the app uses it. */
public interface BillingManager {

    void startConnection();

    void purchase(String productId, PurchaseCallback callback);

    void queryActivePurchase(ActivePurchaseCallback callback);

    void queryPurchases(SubscriptionCallback callback);

    /**
     * Has the parameters of Activity.onActivityResult, so the activity can pass its results
     * through unchanged.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void disconnect();

    /** The outcome of a purchase flow. */
    interface PurchaseCallback {
        void onSuccess(String details);

        void onFailure(String reason);
    }

    /** Gets the active purchase, or null. */
    interface ActivePurchaseCallback {
        void onResult(Purchase purchase);
    }

    /** Gets whether a purchase is active. */
    interface SubscriptionCallback {
        void onResult(boolean subscribed);
    }

    /** A paid purchase. */
    final class Purchase {
        private final String productId;
        private final long purchaseTime;

        public Purchase(String productId, long purchaseTime) {
            this.productId = productId;
            this.purchaseTime = purchaseTime;
        }

        public String getProductId() {
            return productId;
        }

        public long getPurchaseTime() {
            return purchaseTime;
        }
    }
}
