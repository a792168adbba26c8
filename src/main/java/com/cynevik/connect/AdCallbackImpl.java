package com.cynevik.connect;

import io.flutter.plugin.common.MethodChannel;

import ir.tapsell.plus.du;
import ir.tapsell.plus.ex;

import java.util.Collections;
import java.util.LinkedHashMap;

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
            final ex[] entries = new ex[2];
            entries[0] = new ex("granted", Boolean.TRUE);
            entries[1] = new ex("error", message);
            final LinkedHashMap map = new LinkedHashMap<>(du.F(2));
            du.G(map, entries);
            result.success(map);
        });
    }
}
