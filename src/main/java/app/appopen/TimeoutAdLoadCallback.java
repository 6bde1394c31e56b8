/*
 * Receives the result of the load started by loadAdWithTimeout and races it against the posted
 * timeout runnable through the shared timedOut flag. A result that beats the timeout cancels the
 * runnable. A success stores the ad in the manager through setAppOpenAd before notifying, and a
 * failure is logged and counted in analytics before being forwarded.
 */
package app.appopen;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Paired with a delayed timeout runnable that sets timedOut.element. Once that flag is set, every later
 * result is ignored, and a late ad is discarded rather than cached.
 */
public final class TimeoutAdLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {

    /**
     * The same Ref.BooleanRef object the timeout runnable writes, so both sides see one flag.
     */
    final Ref.BooleanRef timedOut;

    final Handler handler;

    final Runnable timeoutRunnable;

    final AppOpenManager appOpenManager;

    final AdLoadCallback adLoadCallback;

    TimeoutAdLoadCallback(Ref.BooleanRef timedOut, Handler handler, Runnable timeoutRunnable, AppOpenManager appOpenManager, AdLoadCallback adLoadCallback) {
        this.timedOut = timedOut;
        this.handler = handler;
        this.timeoutRunnable = timeoutRunnable;
        this.appOpenManager = appOpenManager;
        this.adLoadCallback = adLoadCallback;
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        // Results arriving after the timeout has fired are ignored.
        if (!timedOut.element) {
            // Removing the runnable keeps the timer from later reporting a failure for a load that
            // already succeeded.
            handler.removeCallbacks(timeoutRunnable);
            AppOpenManager.setAppOpenAd(appOpenManager, ad);
            adLoadCallback.onAdLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        if (!timedOut.element) {
            // Cancelled here as well, so the caller hears one failure rather than this one plus
            // the timeout.
            handler.removeCallbacks(timeoutRunnable);
            Log.e("AppOpenManager", "onAdFailedToLoad: failed to load");
            var bundle = new Bundle();
            bundle.putString("ad_unit_name", AppOpenManager.getAdUnitId(appOpenManager));
            bundle.putString("ad_error_code", String.valueOf(loadAdError.getCode()));
            AppOpenManager.getAnalytics(appOpenManager).logEvent("ad_failed_to_load", bundle);
            adLoadCallback.onAdFailedToLoad(loadAdError);
        }
    }
}
