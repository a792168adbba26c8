/*
 * Turns the outcome of one rewarded ad into a single reply on a Flutter channel result: a map
 * whose granted flag is true when the ad finished or failed and false when it was skipped. A
 * failure also carries its message. Each reply is posted to the activity's UI thread, whatever
 * thread the ad callback runs on.
 */
package com.cynevik.connect;

import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Reports whether a rewarded ad granted its reward back to the Dart side on the UI thread. */
public final class AdCallbackImpl implements TapsellInitializer.AdCallback {

    final MainActivity activity;

    final MethodChannel.Result result;

    public AdCallbackImpl(MainActivity activity, MethodChannel.Result result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void onAdShowFinished() {
        activity.runOnUiThread(() -> result.success(Collections.singletonMap("granted", Boolean.TRUE)));
    }

    @Override
    public void onAdSkipped() {
        activity.runOnUiThread(() -> result.success(Collections.singletonMap("granted", Boolean.FALSE)));
    }

    @Override
    public void onAdError(String message) {
        // An ad error still grants the reward and passes the error along.
        activity.runOnUiThread(() -> {
            // Kept in a LinkedHashMap so granted comes before error; error is null when message is
            // null.
            final Pair[] entries = new Pair[2];
            entries[0] = new Pair("granted", Boolean.TRUE);
            entries[1] = new Pair("error", message);
            final LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(2));
            MapsKt.putAll(map, entries);
            result.success(map);
        });
    }
}
