/*
 * Hosts the Flutter UI and answers three MethodChannels registered when the engine is configured.
 * Billing calls go to a BillingManager from BillingManagerFactory, haptic calls go to the device
 * vibrator, and rewarded ad calls go to TapsellInitializer when BuildConfig.ADS_ENABLED is set.
 * The billing field is the shared state: it is created and connected in configureFlutterEngine,
 * fed activity results, and disconnected and cleared in onDestroy. Asynchronous billing and ad
 * answers are posted back to the UI thread before the channel result is replied to.
 */
package com.cynevik.connect;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.cynevik.connect.billing.BillingManager;
import com.cynevik.connect.billing.BillingManagerFactory;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/**
 * Flutter host activity. It wires the platform MethodChannels in
 * {@link #configureFlutterEngine}:
 *
 * <ul>
 *   <li>{@code connect/billing} - {@code purchase}, {@code queryActivePurchase} and
 *       {@code queryPurchases}.</li>
 *   <li>{@code connect/haptics} - vibrate(ms, amplitude).</li>
 *   <li>{@code connect/ads} - the rewarded ads {@code showStartGameAd}, {@code showHint4Ad}
 *       and {@code showWordSwapAd}.</li>
 * </ul>
 */
public final class MainActivity extends FlutterFragmentActivity {

    /**
     * Null before configureFlutterEngine runs and after onDestroy; in those windows
     * handleBillingCall answers with the unavailable error.
     */
    private BillingManager billing;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        final BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();

        // The connection is started right after creation, and nothing in this class waits for it
        // before forwarding Dart's billing calls to the manager.
        billing = BillingManagerFactory.create(this);
        billing.startConnection();

        // connect/billing - purchase flow and purchase queries.
        new MethodChannel(messenger, "connect/billing").setMethodCallHandler((call, result) -> handleBillingCall(call, result));
        // connect/haptics.
        new MethodChannel(messenger, "connect/haptics").setMethodCallHandler((call, result) -> handleHapticsCall(call, result));

        // Initialization and preloading run only when ads are enabled, but the connect/ads channel
        // below is registered either way, so Dart always gets a reply.
        if (BuildConfig.ADS_ENABLED) {
            TapsellInitializer.initialize(this);
            TapsellInitializer.preloadAds(this);
        }

        // connect/ads - the rewarded ads for the three placements.
        new MethodChannel(messenger, "connect/ads").setMethodCallHandler((call, result) -> handleAdsCall(call, result));
    }

    private void handleBillingCall(final MethodCall call, final MethodChannel.Result result) {
        // Copied to a local so the null check and the calls below use the same instance even if
        // onDestroy later clears the field.
        final BillingManager manager = billing;
        if (manager == null) {
            result.error("unavailable", "billing not ready", null);
            return;
        }
        switch (call.method) {
            case "purchase": {
                final String productId = call.argument("productId");
                // A null, empty or whitespace-only productId such as "  " is rejected with
                // bad_args and never reaches the manager.
                if (productId != null && !StringsKt.isBlank(productId)) {
                    manager.purchase(productId, new PurchaseCallbackImpl(this, result));
                } else {
                    result.error("bad_args", "productId is required", null);
                }
                return;
            }
            case "queryActivePurchase":
                manager.queryActivePurchase(purchase -> runOnUiThread(() -> {
                    // With no active purchase the reply is productId null and purchaseTime 0, so a
                    // null productId marks the absence.
                    final String productId = purchase != null ? purchase.getProductId() : null;
                    final long purchaseTime = purchase != null ? purchase.getPurchaseTime() : 0L;
                    final Pair[] entries = new Pair[2];
                    entries[0] = new Pair("productId", productId);
                    entries[1] = new Pair("purchaseTime", purchaseTime);
                    final LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(2));
                    MapsKt.putAll(map, entries);
                    result.success(map);
                }));
                return;
            case "queryPurchases":
                // The subscribed value from the manager is passed through unchanged under
                // isSubscribed.
                manager.queryPurchases(subscribed -> runOnUiThread(
                        () -> result.success(Collections.singletonMap("isSubscribed", subscribed))));
                return;
            default:
                result.notImplemented();
        }
    }

    private void handleHapticsCall(final MethodCall call, final MethodChannel.Result result) {
        if (!call.method.equals("vibrate")) {
            result.notImplemented();
            return;
        }
        final Integer requestedMs = call.argument("ms");
        // A missing ms defaults to 20. With the clamp below, 1 becomes 5, 500 becomes 200 and 50
        // stays 50.
        long ms = requestedMs != null ? requestedMs : 20;
        // Keep the pulse between 5 and 200 ms.
        if (ms < 5L) {
            ms = 5L;
        } else if (ms > 200L) {
            ms = 200L;
        }
        final Integer amplitude = call.argument("amplitude");
        // A missing amplitude becomes -1, which vibrate treats as out of range, so the default
        // amplitude is used. The reply is the boolean that vibrate returns.
        result.success(vibrate(ms, amplitude != null ? amplitude : -1));
    }

    private void handleAdsCall(final MethodCall call, final MethodChannel.Result result) {
        if (!BuildConfig.ADS_ENABLED) {
            // Without ads the reward is granted right away.
            result.success(Collections.singletonMap("granted", Boolean.TRUE));
            return;
        }
        // One callback carries this call's result. The ad is shown from the UI thread, and an
        // unknown method name gets notImplemented from inside that posted task.
        final AdCallbackImpl callback = new AdCallbackImpl(this, result);
        runOnUiThread(() -> {
            switch (call.method) {
                case "showStartGameAd":
                    TapsellInitializer.showRewarded(this, TapsellInitializer.ZONE_WORD_SWAP, callback);
                    return;
                case "showHint4Ad":
                    TapsellInitializer.showRewarded(this, TapsellInitializer.ZONE_HINT4, callback);
                    return;
                case "showWordSwapAd":
                    TapsellInitializer.showRewarded(this, TapsellInitializer.ZONE_WORD_SWAP, callback);
                    return;
                default:
                    result.notImplemented();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Feed activity results back into the billing manager.
        if (billing != null) {
            billing.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The manager is disconnected before the field is cleared and before super.onDestroy, so
        // the connection is closed while the activity is still alive. Any later billing call gets
        // unavailable.
        if (billing != null) {
            billing.disconnect();
        }
        billing = null;
        super.onDestroy();
    }

    private final boolean vibrate(final long ms, final int amplitude) {
        final Vibrator vibrator;
        // Android 12 (S) and later reach the vibrator through VibratorManager, and older versions
        // use VIBRATOR_SERVICE. The method returns false when no vibrator is found or the device
        // has no vibrator hardware.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            final VibratorManager manager = this.getSystemService(VibratorManager.class);
            vibrator = (manager == null) ? null : manager.getDefaultVibrator();
        } else {
            final Object service = this.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator = (service instanceof Vibrator) ? (Vibrator) service : null;
        }
        if (vibrator == null || !vibrator.hasVibrator()) return false;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The requested amplitude is used only if it lies in 1 to 255 and the device
                // supports amplitude control; otherwise DEFAULT_AMPLITUDE is used. For example,
                // 128 is kept, while 300 or -1 fall back to the default.
                final VibrationEffect effect = VibrationEffect.createOneShot(
                        ms,
                        (amplitude >= 1 && amplitude < 256 && vibrator.hasAmplitudeControl())
                                ? amplitude
                                : VibrationEffect.DEFAULT_AMPLITUDE
                );
                // Android 13 and later tag the vibration with VibrationAttributes of media usage,
                // and Android 8 to 12 use AudioAttributes with game usage.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    vibrator.vibrate(effect, VibrationAttributes.createForUsage(VibrationAttributes.USAGE_MEDIA));
                } else {
                    final AudioAttributes attrs = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .build();
                    vibrator.vibrate(effect, attrs);
                }
            } else {
                // Before Android 8 only a duration can be given, so the amplitude is ignored.
                vibrator.vibrate(ms);
            }
            return true;
        } catch (final Exception e) {
            // Any exception from the vibrator is reported as false instead of failing the channel
            // call.
            return false;
        }
    }
}
