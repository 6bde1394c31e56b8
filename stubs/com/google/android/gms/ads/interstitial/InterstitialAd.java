// Stand-in for Google Mobile Ads' InterstitialAd (the ad service is not rebuilt here; see README.md).
// load runs the project's own app.interstitial.InterstitialLoadTask.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

import app.interstitial.InterstitialLoadCallback;
import app.interstitial.InterstitialLoadTask;

/**
 * Loading runs the app's InterstitialLoadTask, unlike the SDK; show ignores its activity, reports
 * at once and never sends a paid event.
 */
public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    public InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialLoadCallback callback) {
        new InterstitialLoadTask(context, adUnitId, request, callback).run();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        MobileAds.show(callback, null, shown);
        shown = true;
    }
}
