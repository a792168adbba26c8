// Stand-in for the Tapsell Plus ad SDK. No ad network is reached: a request is answered on the
// main looper with a new ad when the device is online and with an error when it is offline, and a
// shown ad stays on screen until the user earns its reward or closes it (reward and close).
// A test's own call can make requests fail (requestError), wait for an answer (holdRequests and
// answerHeldRequests) or make the ads given so far expire (expireAds).
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TapsellPlus {
    /** The zone of each request, in order. */
    public static final List<String> requestedZones = new ArrayList<>();
    /** When set, requests answer this error. */
    public static String requestError;
    /** When set, requests get no answer until answerHeldRequests. */
    public static boolean holdRequests;

    private static final List<Runnable> heldAnswers = new ArrayList<>();
    private static final Set<String> readyAds = new HashSet<>();
    private static int lastResponseId;
    private static TapsellPlusAdModel shownAd;
    private static AdShowListener shownListener;

    private TapsellPlus() {
    }

    /**
     * The key is ignored and success is always posted, so onInitializeFailed, which the real SDK
     * can call, never runs in this stub.
     */
    public static void initialize(Context context, String key, TapsellPlusInitListener listener) {
        post(() -> listener.onInitializeSuccess(AdNetworks.TAPSELL));
    }

    public static void requestRewardedVideoAd(Activity activity, String zoneId, AdRequestCallback callback) {
        request(activity, zoneId, callback);
    }

    public static void requestInterstitialAd(Activity activity, String zoneId, AdRequestCallback callback) {
        request(activity, zoneId, callback);
    }

    /**
     * The activity is ignored and nothing is drawn in this stub, whereas the real SDK shows the ad
     * over the activity; here the ad only counts as on screen until reward or close is called.
     */
    public static void showRewardedVideoAd(Activity activity, String responseId, AdShowListener listener) {
        show(responseId, listener);
    }

    public static void showInterstitialAd(Activity activity, String responseId, AdShowListener listener) {
        show(responseId, listener);
    }

    /** The user earns the reward of the ad on screen. */
    public static void reward() {
        if (shownListener != null) {
            shownListener.onRewarded(shownAd);
        }
    }

    /** The user closes the ad on screen. */
    public static void close() {
        final AdShowListener listener = shownListener;
        shownListener = null;
        if (listener != null) {
            listener.onClosed(shownAd);
        }
    }

    /** The held requests get their answers. */
    public static void answerHeldRequests() {
        heldAnswers.forEach(TapsellPlus::post);
        heldAnswers.clear();
    }

    /** The ads given so far can no longer be shown. */
    public static void expireAds() {
        readyAds.clear();
    }

    /** Forgets all requests, ads and settings. */
    public static void reset() {
        requestedZones.clear();
        requestError = null;
        holdRequests = false;
        heldAnswers.clear();
        readyAds.clear();
        shownListener = null;
    }

    private static void request(Activity activity, String zoneId, AdRequestCallback callback) {
        requestedZones.add(zoneId);
        final Runnable answer = () -> {
            if (requestError != null) {
                callback.error(requestError);
            } else if (!online(activity)) {
                callback.error("No internet connection");
            } else {
                final String responseId = "ad-" + ++lastResponseId;
                readyAds.add(responseId);
                callback.response(new TapsellPlusAdModel(responseId));
            }
        };
        if (holdRequests) {
            heldAnswers.add(answer);
        } else {
            post(answer);
        }
    }

    private static void show(String responseId, AdShowListener listener) {
        if (!readyAds.remove(responseId)) {
            listener.onError(new TapsellPlusErrorModel("Ad is not ready to show"));
            return;
        }
        shownAd = new TapsellPlusAdModel(responseId);
        shownListener = listener;
        listener.onOpened(shownAd);
    }

    private static boolean online(Context context) {
        final ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        final Network network = cm.getActiveNetwork();
        final NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
