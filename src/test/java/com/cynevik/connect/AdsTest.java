/*
 * Drives the connect/ads channel through MainActivity while TapsellPlus's static switches shape ad
 * requests and shows, then checks the text the Dart side would receive. In these tests, outcomes
 * while offline grant nothing, failures while online grant and pass the error along, and an
 * interstitial counts only after enough seconds on screen.
 */
package com.cynevik.connect;

import static com.cynevik.connect.Dart.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ir.tapsell.plus.TapsellPlus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String ADS = "connect/ads";
    private MainActivity activity;

    @Before
    public void launchOnline() {
        Dart.online(true);
        activity = Dart.launch().get();
        // Idling lets the preload requests started at launch finish, so each test begins with
        // cached ads.
        Dart.idle();
    }

    @Test
    public void adClosedWithoutRewardOrOfflineGrantsNothing() {
        final Dart.Answer closed = call(activity, ADS, "showWordSwapAd", null);
        Dart.online(false);
        // Closing the shown ad without a reward answers the pending word-swap call with
        // granted=false.
        TapsellPlus.close();
        Dart.idle();
        assertEquals("success {granted=false}", closed.text);
        // The refill failed offline, so nothing is cached for the zone.
        assertEquals("success {granted=false}", call(activity, ADS, "showStartGameAd", null).text);
        assertEquals("not implemented", call(activity, ADS, "showBannerAd", null).text);
    }

    @Test
    public void failureWhileOnlineGrantsAndPassesTheError() {
        // expireAds leaves the cached ad not ready, so the first show fails at show time; with
        // requestError set, the refill request then fails too, which gives the second error.
        TapsellPlus.expireAds();
        TapsellPlus.requestError = "no fill";
        assertEquals("success {granted=true, error=Rewarded show error: Ad is not ready to show}",
                call(activity, ADS, "showHint4Ad", null).text);
        assertEquals("success {granted=true, error=Rewarded ad request error: no fill}",
                call(activity, ADS, "showHint4Ad", null).text);

        TapsellPlus.holdRequests = true;
        final Dart.Answer late = call(activity, ADS, "showHint4Ad", null);
        // With requests held there is still no answer after 14 seconds but the timeout answer has
        // come by 15, so the timeout lies between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNull(late.text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("success {granted=true, error=Rewarded ad request timeout}", late.text);

        // The answer that comes after the timeout is not shown but kept for the next show.
        TapsellPlus.holdRequests = false;
        TapsellPlus.requestError = null;
        TapsellPlus.answerHeldRequests();
        Dart.idle();
        final int requests = TapsellPlus.requestedZones.size();
        final Dart.Answer next = call(activity, ADS, "showHint4Ad", null);
        assertEquals(requests, TapsellPlus.requestedZones.size());
        TapsellPlus.reward();
        TapsellPlus.close();
        Dart.idle();
        assertEquals("success {granted=true}", next.text);
    }

    @Test
    public void interstitialCountsOnlyWhenVisibleFiveSeconds() {
        final Dart.Answer quick = new Dart.Answer();
        TapsellInitializer.showInterstitial(activity, TapsellInitializer.ZONE_START_GAME, new AdCallbackImpl(activity, quick));
        // Closed after 4 seconds the ad grants nothing, while the same ad closed after 5 seconds
        // grants.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TapsellPlus.close();
        Dart.idle();
        assertEquals("success {granted=false}", quick.text);

        final Dart.Answer watched = new Dart.Answer();
        TapsellInitializer.showInterstitial(activity, TapsellInitializer.ZONE_START_GAME, new AdCallbackImpl(activity, watched));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TapsellPlus.close();
        Dart.idle();
        assertEquals("success {granted=true}", watched.text);
    }
}
