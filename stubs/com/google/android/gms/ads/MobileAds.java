// Stand-in for Google Mobile Ads' MobileAds (the ad service is not rebuilt here; see README.md).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Hands a load's result to the main looper, as the SDK does: an ad for a unit id, an error for an empty one. */
    public static <AdT> void deliver(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", "com.google.android.gms.ads", null, null));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    /** What showing a full-screen ad reports once the user has closed it; an ad shown before fails to show. */
    public static void show(FullScreenContentCallback callback, OnPaidEventListener paidListener, boolean shownBefore) {
        if (shownBefore) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            }
            return;
        }
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (paidListener != null) {
            paidListener.onPaidEvent(new AdValue("USD", 0));
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
