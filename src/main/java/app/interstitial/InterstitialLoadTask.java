/*
 * Runnable carrying a context, ad unit id, request and InterstitialLoadCallback; run builds a Gk
 * from the context and unit id and passes it adRequest.a() and the callback.
 */
package app.interstitial;

import android.content.Context;

import com.google.android.gms.internal.ads.Gk;
import com.google.android.gms.internal.ads.to;

import com.google.android.gms.ads.AdRequest;

public final class InterstitialLoadTask implements Runnable {

    public final Context context;

    public final String adUnitId;

    public final AdRequest adRequest;

    public final InterstitialLoadCallback callback;

    public InterstitialLoadTask(Context context, String adUnitId, AdRequest adRequest, InterstitialLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            var adLoader = new Gk(context, adUnitId);
            adLoader.f(adRequest.a(), callback);
        } catch (IllegalStateException e) {
            to.c(context).a(e, "InterstitialAd.load");
        }
    }

}
