/*
 * Replays a scripted session against the real activity and prints what happens rather than
 * asserting anything. Each line is played, then report shows the screens started, vibrations and
 * answers that arrived late. Pending answers and screens opened for a result carry over between
 * lines, so a later @back or @ad acts on what an earlier line started.
 */
package com.cynevik.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import ir.tapsell.plus.TapsellPlus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVibrator;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the app: launches MainActivity with the device online, then plays the Dart side, the
 * user and the device from a file of lines (-Dinput=FILE):
 * {@code CHANNEL METHOD [JSON arguments]}, {@code @online}, {@code @offline}, {@code @back},
 * {@code @ad reward}, {@code @ad close}, {@code @wait SECONDS}, {@code @destroy}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    /**
     * Calls still waiting for an answer, keyed by identity because Answer does not override
     * equals; insertion order prints late answers in the order the calls were made.
     */
    private final Map<Dart.Answer, String> waiting = new LinkedHashMap<>();
    private final Deque<Intent> screens = new ArrayDeque<>();
    private ActivityController<MainActivity> controller;

    @Test
    public void run() throws Exception {
        Dart.online(true);
        controller = Dart.launch();
        report();
        // Without -Dinput the script comes from the default resource path; a line that throws is
        // printed and skipped, so one bad line does not end the run.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("input", "src/test/resources/app-run.txt")))) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                play(line);
            } catch (Exception e) {
                System.out.println("cannot read this line: " + e);
            }
            report();
        }
    }

    private void play(String line) throws Exception {
        // At most three parts keeps JSON arguments whole despite spaces: connect/billing purchase
        // {"productId": "premium"} gives the channel, the method and the full JSON text.
        final String[] words = line.split("\\s+", 3);
        final MainActivity activity = controller.get();
        switch (words[0]) {
            case "@online":
            case "@offline":
                Dart.online(words[0].equals("@online"));
                break;
            case "@back":
                if (screens.isEmpty()) {
                    throw new IllegalStateException("no screen to leave");
                }
                shadowOf(activity).receiveResult(screens.pop(), Activity.RESULT_CANCELED, null);
                break;
            case "@ad":
                if (words[1].equals("reward")) {
                    TapsellPlus.reward();
                } else if (words[1].equals("close")) {
                    TapsellPlus.close();
                } else {
                    throw new IllegalArgumentException("@ad takes reward or close");
                }
                break;
            case "@wait":
                // Seconds may be fractional: "@wait 1.5" idles the main looper for 1500 ms, and
                // the cast drops any fraction of a millisecond.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
                break;
            case "@destroy":
                controller.pause().stop().destroy();
                break;
            default:
                if (words[0].startsWith("@") || words.length < 2) {
                    throw new IllegalArgumentException("unknown line");
                }
                final Map<String, Object> arguments = new HashMap<>();
                if (words.length > 2) {
                    final JSONObject json = new JSONObject(words[2]);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        final String key = keys.next();
                        // JSON null becomes a Java null rather than JSONObject.NULL in the
                        // arguments map.
                        arguments.put(key, json.isNull(key) ? null : json.get(key));
                    }
                }
                final Dart.Answer answer = Dart.call(activity, words[0], words[1], arguments);
                System.out.println(words[0] + " " + words[1] + " -> " + (answer.text != null ? answer.text : "no answer yet"));
                // An answer still null was not given during the call; report prints it once it
                // arrives.
                if (answer.text == null) {
                    waiting.put(answer, words[0] + " " + words[1]);
                }
        }
    }

    /** Prints what the device did and the answers that came since the line before. */
    private void report() {
        // Idling first lets posted work finish, so the screens, vibration and answers reported
        // below include its effects.
        Dart.idle();
        ShadowActivity.IntentForResult started;
        // Drains every screen started since the last report, not only the newest.
        while ((started = shadowOf(controller.get()).getNextStartedActivityForResult()) != null) {
            screens.push(started.intent);
            System.out.println("device: started " + started.intent + " " + started.intent.getExtras());
        }
        final String vibration = Dart.lastVibration();
        if (vibration != null) {
            System.out.println("device: vibrated " + vibration);
            // Resetting clears the recorded vibration so the next report prints only a new one.
            ShadowVibrator.reset();
        }
        for (Iterator<Map.Entry<Dart.Answer, String>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<Dart.Answer, String> call = it.next();
            if (call.getKey().text != null) {
                System.out.println(call.getValue() + " -> " + call.getKey().text);
                it.remove();
            }
        }
    }
}
