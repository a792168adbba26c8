/*
 * Lets tests act as the Dart side, the user and the device. launch resets static ad state and
 * builds the activity, call sends a method call through the engine's messenger and then idles, and
 * leaveScreen delivers a result to the screen on top. Each Answer starts empty and fills in
 * whenever the activity replies, so it can be checked after later steps.
 */
package com.cynevik.connect;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.vibrator.StepSegment;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import ir.tapsell.plus.TapsellPlus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Plays the Dart side, the user and the device around MainActivity, for the tests and AppRun. */
final class Dart {
    private Dart() {
    }

    /** Launches MainActivity (create, start, resume) with no ad state left from an earlier run. */
    static ActivityController<MainActivity> launch() {
        // These statics outlive an activity, so without clearing them a later launch would find
        // ads cached, or initialization done, by an earlier one.
        for (String field : new String[] {"cachedStartGameAd", "cachedWordSwapAd", "cachedHint4Ad"}) {
            ReflectionHelpers.setStaticField(TapsellInitializer.class, field, null);
        }
        ReflectionHelpers.setStaticField(TapsellInitializer.class, "isInitialized", false);
        TapsellPlus.reset();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Gives the active network the INTERNET capability, or takes it away. */
    static void online(boolean online) {
        final ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A fresh capabilities object each time means going offline leaves the active network in
        // place but without the INTERNET capability.
        final NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Sends a call as the Dart side does, then runs the main looper until idle. */
    static Answer call(MainActivity activity, String channel, String method, Map<String, Object> arguments) {
        final Answer answer = new Answer();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(channel, new MethodCall(method, arguments), answer);
        // Idling runs the work the handler posted, so an answer given without waiting is set when
        // call returns; one that waits on a screen or an ad stays null.
        idle();
        return answer;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the screen on top (or the store answers it): its result goes back. */
    static boolean leaveScreen(MainActivity activity, int resultCode, Intent data) {
        final ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        if (screen == null) {
            return false;
        }
        // The result goes to the intent that was actually started, then idle lets the activity act
        // on it before the caller checks an answer.
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        idle();
        return true;
    }

    /** The device's last vibration as "length ms, amplitude A", or null. */
    static String lastVibration() {
        // Robolectric records the vibration effect's segments in this static list; only the first
        // is read, taken to be a StepSegment.
        final List<?> segments = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
        if (segments.isEmpty()) {
            return null;
        }
        final StepSegment step = (StepSegment) segments.get(0);
        final float amplitude = step.getAmplitude();
        // A negative amplitude marks the default; any other amplitude is scaled from 0 to 1 back
        // to 0 to 255, so 128 is stored as about 0.502 and prints as 128.
        return step.getDuration() + " ms, amplitude " + (amplitude < 0 ? "default" : String.valueOf(Math.round(amplitude * 255)));
    }

    /** An answer to a call: null until it comes. */
    static final class Answer implements MethodChannel.Result {
        String text;

        @Override
        public void success(Object value) {
            text = "success " + value;
        }

        @Override
        public void error(String code, String message, Object details) {
            text = "error " + code + " " + message;
        }

        @Override
        public void notImplemented() {
            text = "not implemented";
        }
    }
}
