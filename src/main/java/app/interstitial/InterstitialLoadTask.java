package app.interstitial;

import android.content.Context;

import com.google.android.gms.internal.ads.Gk;
import com.google.android.gms.internal.ads.to;

import u2.g_2;

public final class InterstitialLoadTask implements Runnable {

    public final Context context;

    public final String adUnitId;

    public final g_2 adRequestBuilder;

    public final InterstitialLoadCallback callback;

    public InterstitialLoadTask(Context context, String adUnitId, g_2 adRequestBuilder, InterstitialLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequestBuilder = adRequestBuilder;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only IllegalStateException is caught and reported under the "InterstitialAd.load" tag.
        // The callback is not notified in that case, and other exceptions propagate.
        try {
            var adLoader = new Gk(context, adUnitId);
            adLoader.f(adRequestBuilder.a(), callback);
        } catch (IllegalStateException e) {
            to.c(context).a(e, "InterstitialAd.load");
        }
    }

}
