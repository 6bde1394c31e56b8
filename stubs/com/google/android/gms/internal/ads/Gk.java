// Stand-in for the Google Mobile Ads internal interstitial loader that app.interstitial.InterstitialLoadTask
// calls (the ad service is not rebuilt here; see README.md).
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class Gk {
    private final String adUnitId;

    public Gk(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads an interstitial; like the SDK, only from the main thread. */
    public void f(AdRequest request, AdLoadCallback<InterstitialAd> callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("#008 Must be called on the main UI thread.");
        }
        MobileAds.deliver(adUnitId, new InterstitialAd(adUnitId), callback);
    }
}
