package com.cynevik.connect;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusInitListener;
import ir.tapsell.plus.model.AdNetworkError;
import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

import java.util.concurrent.atomic.AtomicBoolean;

public class TapsellInitializer {
    private static final String TAG = "TAPSELL_DEBUG";
    private static final String TAPSELL_KEY = "YOUR_TAPSELL_KEY";

    public static final String ZONE_START_GAME = "YOUR_START_GAME_ZONE_ID"; // Interstitial
    public static final String ZONE_WORD_SWAP  = "YOUR_WORD_SWAP_ZONE_ID"; // Rewarded
    public static final String ZONE_HINT4      = "YOUR_HINT4_ZONE_ID"; // Rewarded

    private static final long AD_REQUEST_TIMEOUT_MS = 15 * 1000L;

    // Minimum time an interstitial must be visible before it counts as watched.
    // If the ad closes in less than this (treated as a skip), we fire
    // onAdSkipped instead of onAdShowFinished.
    private static final long MIN_INTERSTITIAL_VISIBLE_MS = 5 * 1000L;

    private static boolean isInitialized = false;

    // Cached ad models — one per zone
    private static TapsellPlusAdModel cachedStartGameAd = null;
    private static TapsellPlusAdModel cachedWordSwapAd = null;
    private static TapsellPlusAdModel cachedHint4Ad = null;

    public interface AdCallback {
        void onAdShowFinished(); // Ad completed successfully
        void onAdSkipped();      // Ad skipped, closed early or not shown while offline
        void onAdError(String message);
    }

    public static void initialize(Context context) {
        if (isInitialized) {
            Log.d(TAG, "Tapsell already initialized, skipping...");
            return;
        }

        Log.d(TAG, "Starting Tapsell initialization");
        TapsellPlus.initialize(context, TAPSELL_KEY, new TapsellPlusInitListener() {
            @Override
            public void onInitializeSuccess(AdNetworks adNetworks) {
                // This flag is only set when the SDK answers. Calls made before that answer
                // arrives will call TapsellPlus.initialize again.
                isInitialized = true;
                Log.d(TAG, "✅ Tapsell Initialized Successfully: " + adNetworks.name());
            }

            @Override
            public void onInitializeFailed(AdNetworks adNetworks, AdNetworkError adNetworkError) {
                // Marked initialized even on failure
                isInitialized = true;
                String msg = adNetworkError != null ? adNetworkError.getErrorMessage() : "unknown error";
                Log.e(TAG, "❌ Tapsell Initialization Failed (" + adNetworks.name() + "): " + msg);
            }
        });
    }

    /**
     * Returns true if the device currently has any active network. We use this to
     * tell a genuine offline scenario apart from a network issue that occurred
     * while online — the two get different treatment (skip vs. real error).
     */
    private static boolean hasNetwork(Context context) {
        // getActiveNetwork and getNetworkCapabilities need the ACCESS_NETWORK_STATE permission. A
        // missing service is treated as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        // This only asks whether the network claims internet capability, not whether it is
        // validated. A captive portal can still count as online here.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private static void settleFailure(Activity activity, AdCallback callback, String reason) {
        // With no callback there is nothing to report, so the network state is not queried.
        if (callback == null) {
            return;
        }
        // The network is checked at the moment of failure, not at request time. If the connection
        // dropped during the request, the result is a skip rather than an error.
        if (!hasNetwork(activity)) {
            // No network at all — report the ad as skipped.
            Log.w(TAG, "⏭️ Failure while offline → skipped (no free reward): " + reason);
            callback.onAdSkipped();
        } else {
            // Happened while online — surface as a real error.
            Log.e(TAG, "❌ Failure with network available → passing user through: " + reason);
            callback.onAdError(reason);
        }
    }

    /**
     * Preloads ads for all zones.
     */
    public static void preloadAds(Activity activity) {
        // When offline nothing is requested, so the cache stays as it was. A later show falls
        // through to its own offline check.
        if (!hasNetwork(activity)) {
            Log.w(TAG, "No network available, skipping ad preload.");
            return;
        }
        Log.d(TAG, "Preloading ads for all zones.");
        // Preload both interstitial and rewarded ads
        preloadInterstitial(activity, ZONE_START_GAME);
        preloadRewarded(activity, ZONE_WORD_SWAP);
        preloadRewarded(activity, ZONE_HINT4);
    }

    private static void preloadInterstitial(Activity activity, String zoneId) {
        // A cached zone is not requested again, so repeated preloadAds calls issue at most one
        // request per empty zone. An in-flight request does not count, so two quick calls can both
        // request.
        if (getCachedAd(zoneId) != null) {
            Log.d(TAG, "Interstitial ad already cached for zone: " + zoneId);
            return;
        }
        if (!isInitialized) {
            Log.w(TAG, "Preload called before initialization. Initializing now.");
            // initialize is asynchronous, so this request may go out before the SDK reports ready.
            initialize(activity.getApplicationContext()); // Ensure SDK is ready
        }

        Log.d(TAG, "Preloading interstitial ad for zone: " + zoneId);
        TapsellPlus.requestInterstitialAd(activity, zoneId, new AdRequestCallback() {
            @Override
            public void response(TapsellPlusAdModel adModel) {
                // A response arriving after the activity is finishing is dropped and not cached.
                // The next show for this zone then requests a fresh ad.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                cacheAd(zoneId, adModel);
                Log.d(TAG, "✅ Interstitial ad cached for zone: " + zoneId);
            }

            @Override
            public void error(String message) {
                Log.e(TAG, "❌ Interstitial preload error for zone " + zoneId + ": " + message);
            }
        });
    }

    private static void preloadRewarded(Activity activity, String zoneId) {
        if (getCachedAd(zoneId) != null) {
            Log.d(TAG, "Rewarded ad already cached for zone: " + zoneId);
            return;
        }
        if (!isInitialized) {
            Log.w(TAG, "Preload called before initialization. Initializing now.");
            initialize(activity.getApplicationContext()); // Ensure SDK is ready
        }

        Log.d(TAG, "Preloading rewarded ad for zone: " + zoneId);
        TapsellPlus.requestRewardedVideoAd(activity, zoneId, new AdRequestCallback() {
            @Override
            public void response(TapsellPlusAdModel adModel) {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                cacheAd(zoneId, adModel);
                Log.d(TAG, "✅ Rewarded ad cached for zone: " + zoneId);
            }

            @Override
            public void error(String message) {
                Log.e(TAG, "❌ Rewarded preload error for zone " + zoneId + ": " + message);
            }
        });
    }

    /**
     * Shows an INTERSTITIAL type ad.
     * If no ad can be shown — calls onAdSkipped when offline, onAdError otherwise.
     * If the ad stays visible long enough — calls onAdShowFinished.
     */
    public static void showInterstitial(Activity activity, String zoneId, AdCallback callback) {
        // This is checked before getCachedAd, because a switch on a null String throws
        // NullPointerException.
        if (zoneId == null || zoneId.isEmpty()) {
            Log.e(TAG, "❌ ERROR: Zone ID is empty!");
            if (callback != null) {
                callback.onAdError("Zone ID is empty");
            }
            return;
        }

        if (!isInitialized) {
            Log.w(TAG, "showInterstitial called before initialization. Re-init...");
            initialize(activity.getApplicationContext());
        }

        // One guard per show call, shared by the timeout, the request callbacks and the show
        // listener. Whichever calls compareAndSet(false, true) first delivers the single callback
        // and every later path returns silently. Once the timeout has settled it, a response that
        // arrives later is not shown but cached for the zone's next show.
        final AtomicBoolean done = new AtomicBoolean(false);

        // ✅ Check cache first — if an ad is ready, show it instantly
        TapsellPlusAdModel cached = getCachedAd(zoneId);
        if (cached != null) {
            Log.d(TAG, "✅ Using cached interstitial ad for zone: " + zoneId);
            // The cache is cleared before showing, so a second show call for the same zone cannot
            // reuse this response id. It fetches or waits for a fresh preload instead.
            clearCachedAd(zoneId); // Consume the cache
            TapsellPlus.showInterstitialAd(activity, cached.getResponseId(),
                interstitialShowListener(activity, zoneId, callback, done));
            return;
        }

        // No cache — fetch fresh
        if (!hasNetwork(activity)) {
            // Already known offline — don't bother making a request that will
            // time out.
            Log.w(TAG, "⏭️ No network and no cached interstitial → skipped for zone: " + zoneId);
            // The guard is fresh here, so compareAndSet always succeeds. This only keeps the
            // exactly-once pattern uniform.
            if (done.compareAndSet(false, true) && callback != null) {
                callback.onAdSkipped();
            }
            return;
        }
        // The handler is on the main looper, so the timeout runs on the main thread whichever
        // thread started the request.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable timeoutRunnable = () -> settleInterstitialTimeout(done, activity, callback);
        // If neither response nor error arrives within AD_REQUEST_TIMEOUT_MS (15000 ms), the
        // timeout settles the guard and reports through settleFailure.
        handler.postDelayed(timeoutRunnable, AD_REQUEST_TIMEOUT_MS);

        TapsellPlus.requestInterstitialAd(activity, zoneId, new AdRequestCallback() {
            @Override
            public void response(TapsellPlusAdModel adModel) {
                // Removing the runnable here stops a timeout from firing while the ad is being
                // shown. If the timeout already ran, this call has no effect.
                handler.removeCallbacks(timeoutRunnable);
                // If the activity is going away, the ad is neither shown nor cached, and the
                // caller gets onAdError even when the device is offline.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    if (done.compareAndSet(false, true) && callback != null) {
                        callback.onAdError("Activity no longer available");
                    }
                    return;
                }
                if (done.get()) {
                    cacheAd(zoneId, adModel);
                    return;
                }
                Log.d(TAG, "✅ Ad Ready, showing now...");
                TapsellPlus.showInterstitialAd(activity, adModel.getResponseId(),
                    interstitialShowListener(activity, zoneId, callback, done));
            }

            @Override
            public void error(String errorMessage) {
                handler.removeCallbacks(timeoutRunnable);
                if (done.compareAndSet(false, true)) {
                    settleFailure(activity, callback, "Ad request error: " + errorMessage);
                }
            }
        });
    }

    /**
     * Shows a REWARDED type ad.
     * onAdShowFinished is only called when the ad closes AFTER onRewarded fired.
     * If the ad is closed before that — onAdSkipped is called instead.
     */
    public static void showRewarded(Activity activity, String zoneId, AdCallback callback) {
        if (zoneId == null || zoneId.isEmpty()) {
            Log.e(TAG, "❌ ERROR: Zone ID is empty!");
            if (callback != null) {
                callback.onAdError("Zone ID is empty");
            }
            return;
        }

        if (!isInitialized) {
            Log.w(TAG, "showRewarded called before initialization. Re-init...");
            initialize(activity.getApplicationContext());
        }

        final AtomicBoolean done = new AtomicBoolean(false);

        // ✅ Check cache first — show instantly if ready
        TapsellPlusAdModel cached = getCachedAd(zoneId);
        if (cached != null) {
            Log.d(TAG, "✅ Using cached rewarded ad for zone: " + zoneId);
            clearCachedAd(zoneId);
            TapsellPlus.showRewardedVideoAd(activity, cached.getResponseId(),
                rewardedShowListener(activity, zoneId, callback, done));
            return;
        }

        // No cache — fetch fresh
        if (!hasNetwork(activity)) {
            Log.w(TAG, "⏭️ No network and no cached rewarded ad → skipped for zone: " + zoneId);
            if (done.compareAndSet(false, true) && callback != null) {
                callback.onAdSkipped();
            }
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable timeoutRunnable = () -> settleRewardedTimeout(done, activity, callback);
        handler.postDelayed(timeoutRunnable, AD_REQUEST_TIMEOUT_MS);

        TapsellPlus.requestRewardedVideoAd(activity, zoneId, new AdRequestCallback() {
            @Override
            public void response(TapsellPlusAdModel adModel) {
                handler.removeCallbacks(timeoutRunnable);
                if (activity.isFinishing() || activity.isDestroyed()) {
                    if (done.compareAndSet(false, true) && callback != null) {
                        callback.onAdError("Activity no longer available");
                    }
                    return;
                }
                if (done.get()) {
                    cacheAd(zoneId, adModel);
                    return;
                }
                Log.d(TAG, "✅ Rewarded Ad Ready, showing now...");
                TapsellPlus.showRewardedVideoAd(activity, adModel.getResponseId(),
                    rewardedShowListener(activity, zoneId, callback, done));
            }

            @Override
            public void error(String errorMessage) {
                handler.removeCallbacks(timeoutRunnable);
                if (done.compareAndSet(false, true)) {
                    settleFailure(activity, callback, "Rewarded ad request error: " + errorMessage);
                }
            }
        });
    }

    // -------------------------------------------------------------------------
    // Cache helpers
    // -------------------------------------------------------------------------

    private static void cacheAd(String zoneId, TapsellPlusAdModel adModel) {
        // The cache holds one slot per known zone constant, and any other zone id is ignored. Java
        // requires case labels to be distinct compile-time constants, so two zone constants with
        // the same value will not compile.
        switch (zoneId) {
            case ZONE_START_GAME: cachedStartGameAd = adModel; break;
            case ZONE_WORD_SWAP:  cachedWordSwapAd  = adModel; break;
            case ZONE_HINT4:      cachedHint4Ad     = adModel; break;
        }
    }

    private static TapsellPlusAdModel getCachedAd(String zoneId) {
        switch (zoneId) {
            case ZONE_START_GAME: return cachedStartGameAd;
            case ZONE_WORD_SWAP:  return cachedWordSwapAd;
            case ZONE_HINT4:      return cachedHint4Ad;
            // For zones without a slot this returns null, so those zones always take the
            // fresh-request path.
            default: return null;
        }
    }

    private static void clearCachedAd(String zoneId) {
        switch (zoneId) {
            case ZONE_START_GAME: cachedStartGameAd = null; break;
            case ZONE_WORD_SWAP:  cachedWordSwapAd  = null; break;
            case ZONE_HINT4:      cachedHint4Ad     = null; break;
        }
    }

    // -------------------------------------------------------------------------
    // Listener factories (avoid code duplication)
    // -------------------------------------------------------------------------

    private static AdShowListener interstitialShowListener(
            Activity activity, String zoneId,
            AdCallback callback,
            AtomicBoolean done) {
        // Track when the ad was actually shown on screen so onClosed can
        // check how long the user had it in view.
        final long[] openedAtMs = {0L};
        // The listener is built fresh for each show, so openedAtMs, done and the callback belong
        // to that one show only. A listener must never be shared between two shows.
        return new AdShowListener() {
            @Override
            public void onOpened(TapsellPlusAdModel adModel) {
                Log.d(TAG, "📺 Interstitial opened");
                openedAtMs[0] = SystemClock.elapsedRealtime();
            }

            @Override
            public void onError(TapsellPlusErrorModel error) {
                // This refills the zone before the guard check for the same reason as in onClosed.
                preloadInterstitial(activity, zoneId);
                // Settle the completion guard so we don't fall through to onClosed
                if (!done.compareAndSet(false, true)) {
                    return;
                }
                String message = error != null ? error.getErrorMessage() : "unknown show error";
                settleFailure(activity, callback, "Interstitial show error: " + message);
            }

            @Override
            public void onClosed(TapsellPlusAdModel adModel) {
                // This preloads before the done check, so the zone is refilled for the next show
                // even when this show was already settled by a timeout or an error.
                preloadInterstitial(activity, zoneId);

                // Only an ad that really opened and stayed visible for at least
                // MIN_INTERSTITIAL_VISIBLE_MS counts as finished; anything else
                // is reported as skipped.
                if (!done.compareAndSet(false, true)) {
                    return;
                }
                // Ad never even opened → skipped.
                if (openedAtMs[0] == 0L) {
                    Log.w(TAG, "⏭️ Interstitial closed without ever opening → skipped");
                    if (callback != null) {
                        callback.onAdSkipped();
                    }
                    return;
                }
                // Example: opened at 120000 ms and closed at 123500 ms gives 3500 ms. That is
                // below 5000, so it counts as skipped.
                long visibleMs = SystemClock.elapsedRealtime() - openedAtMs[0];
                if (visibleMs < MIN_INTERSTITIAL_VISIBLE_MS) {
                    Log.w(TAG, "⏭️ Interstitial dismissed after only " + visibleMs + "ms → skipped");
                    if (callback != null) {
                        callback.onAdSkipped();
                    }
                } else {
                    Log.d(TAG, "✅ Interstitial watched for " + visibleMs + "ms");
                    if (callback != null) {
                        callback.onAdShowFinished();
                    }
                }
            }
        };
    }

    private static void settleInterstitialTimeout(
            AtomicBoolean done,
            Activity activity,
            AdCallback callback) {
        if (!done.compareAndSet(false, true)) {
            return;
        }
        // Interstitials: route the timeout through settleFailure.
        settleFailure(activity, callback, "Ad request timeout");
    }

    private static void settleRewardedTimeout(
            AtomicBoolean done,
            Activity activity,
            AdCallback callback) {
        if (!done.compareAndSet(false, true)) {
            return;
        }
        // Rewarded: same handling as interstitials via settleFailure.
        settleFailure(activity, callback, "Rewarded ad request timeout");
    }

    private static AdShowListener rewardedShowListener(
            Activity activity, String zoneId,
            AdCallback callback,
            AtomicBoolean done) {
        final boolean[] rewardEarned = {false};
        return new AdShowListener() {
            @Override
            public void onOpened(TapsellPlusAdModel adModel) {
                Log.d(TAG, "📺 Rewarded ad opened");
            }

            @Override
            public void onRewarded(TapsellPlusAdModel adModel) {
                Log.d(TAG, "🎁 Rewarded ad — user rewarded");
                rewardEarned[0] = true;
            }

            @Override
            public void onError(TapsellPlusErrorModel error) {
                preloadRewarded(activity, zoneId);
                // Settle the completion guard so we don't fall through to onClosed
                if (!done.compareAndSet(false, true)) {
                    return;
                }
                String message = error != null ? error.getErrorMessage() : "unknown show error";
                settleFailure(activity, callback, "Rewarded show error: " + message);
            }

            @Override
            public void onClosed(TapsellPlusAdModel adModel) {
                preloadRewarded(activity, zoneId);
                if (!done.compareAndSet(false, true)) {
                    return;
                }
                // rewardEarned is only true if onRewarded ran before onClosed on this listener. A
                // close without it is reported as a skip, never as finished.
                if (rewardEarned[0]) {
                    Log.d(TAG, "✅ Rewarded ad closed AFTER reward earned");
                    if (callback != null) {
                        callback.onAdShowFinished();
                    }
                } else {
                    Log.w(TAG, "⏭️ Rewarded ad closed WITHOUT reward (skipped/back)");
                    if (callback != null) {
                        callback.onAdSkipped();
                    }
                }
            }
        };
    }
}
