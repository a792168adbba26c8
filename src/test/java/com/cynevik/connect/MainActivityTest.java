/*
 * Checks MainActivity's startup and its connect/haptics channel. Launching online preloads one ad
 * for each of three zones, the billing and haptics channels answer, and vibrate holds pulse length
 * and amplitude to the limits these tests pin down.
 */
package com.cynevik.connect;

import static com.cynevik.connect.Dart.call;
import static com.cynevik.connect.Dart.lastVibration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import ir.tapsell.plus.TapsellPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersTheChannelsAndPreloadsTheAds() {
        Dart.online(true);
        final MainActivity activity = Dart.launch().get();
        Dart.idle();
        // The preload requests the start-game, word-swap and hint zones in that order, once each.
        assertEquals(List.of(TapsellInitializer.ZONE_START_GAME, TapsellInitializer.ZONE_WORD_SWAP,
                TapsellInitializer.ZONE_HINT4), TapsellPlus.requestedZones);

        assertEquals("success {isSubscribed=false}", call(activity, "connect/billing", "queryPurchases", null).text);
        assertEquals("success true", call(activity, "connect/haptics", "vibrate", null).text);

        // The hint ad is shown from the preloaded cache, with no new request.
        final Dart.Answer ad = call(activity, "connect/ads", "showHint4Ad", null);
        assertNull(ad.text);
        assertEquals(3, TapsellPlus.requestedZones.size());
        TapsellPlus.reward();
        TapsellPlus.close();
        Dart.idle();
        assertEquals("success {granted=true}", ad.text);
    }

    @Test
    public void vibrateClampsThePulseAndKeepsAmplitudesTheVibratorTakes() {
        final MainActivity activity = Dart.launch().get();
        final ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));

        // Lengths are clamped: 500 ms becomes 200, 1 ms becomes 5, and a missing length gives 20.
        assertEquals("success true", vibrate(activity, Map.of("ms", 500)));
        assertEquals("200 ms, amplitude default", lastVibration());
        vibrate(activity, Map.of("ms", 1));
        assertEquals("5 ms, amplitude default", lastVibration());
        vibrate(activity, Map.of());
        assertEquals("20 ms, amplitude default", lastVibration());
        vibrate(activity, Map.of("ms", 30, "amplitude", 128));
        // Without amplitude control, an amplitude of 128 is ignored and the default is used.
        assertEquals("30 ms, amplitude default", lastVibration());

        vibrator.setHasAmplitudeControl(true);
        vibrate(activity, Map.of("ms", 30, "amplitude", 128));
        assertEquals("30 ms, amplitude 128", lastVibration());
        vibrate(activity, Map.of("ms", 30, "amplitude", 300));
        // With amplitude control, 128 is kept, but 300 is out of range and falls back to the
        // default.
        assertEquals("30 ms, amplitude default", lastVibration());

        assertEquals("not implemented", call(activity, "connect/haptics", "buzz", null).text);
        vibrator.setHasVibrator(false);
        // A device without a vibrator answers success false rather than an error.
        assertEquals("success false", vibrate(activity, Map.of("ms", 30)));
    }

    private static String vibrate(MainActivity activity, Map<String, Object> arguments) {
        return call(activity, "connect/haptics", "vibrate", arguments).text;
    }
}
