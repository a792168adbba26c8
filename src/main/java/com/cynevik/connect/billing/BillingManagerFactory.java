/*
 * Returns a new StoreBillingManager for the given activity on every call, typed only as
 * BillingManager; the class itself cannot be instantiated.
 */
package com.cynevik.connect.billing;

import android.app.Activity;

/** Makes the billing manager of this flavor ({@code direct}): the store's billing. */
public final class BillingManagerFactory {
    private BillingManagerFactory() {
    }

    public static BillingManager create(Activity activity) {
        return new StoreBillingManager(activity);
    }
}
