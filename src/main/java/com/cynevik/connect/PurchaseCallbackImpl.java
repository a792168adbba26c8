/*
 * Turns the outcome of one purchase flow into a single reply on a Flutter channel result. Success
 * sends a map with success true; failure sends an error whose message is the reason. Replies are
 * posted to the activity's UI thread.
 */
package com.cynevik.connect;

import com.cynevik.connect.billing.BillingManager;

import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

import kotlin.text.StringsKt;

/** Reports the outcome of a purchase flow back to the Dart side on the UI thread. */
public final class PurchaseCallbackImpl implements BillingManager.PurchaseCallback {

    final MainActivity activity;

    final MethodChannel.Result result;

    public PurchaseCallbackImpl(MainActivity activity, MethodChannel.Result result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void onSuccess(String details) {
        activity.runOnUiThread(() -> result.success(Collections.singletonMap("success", Boolean.TRUE)));
    }

    @Override
    public void onFailure(String reason) {
        // Case-insensitive substring match: "User canceled" and "USER_CANCELLED" both give
        // cancelled, while a null reason gives failed.
        final boolean cancelled = reason != null && StringsKt.contains(reason, "cancel", true);
        activity.runOnUiThread(() -> result.error(cancelled ? "cancelled" : "failed", reason, null));
    }
}
