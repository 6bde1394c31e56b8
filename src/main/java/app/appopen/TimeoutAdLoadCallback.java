package app.appopen;

import a5.l_2;
import a5.t_2;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import u2.n_2;

/**
 * Paired with a delayed timeout runnable that sets timedOut.r. Once that flag is set, every later
 * result is ignored, and a late ad is discarded rather than cached.
 */
public final class TimeoutAdLoadCallback extends w2.a_2.a_3 {

    final t_2 timedOut;

    final Handler handler;

    final Runnable timeoutRunnable;

    final AppOpenManager appOpenManager;

    final AdLoadCallback adLoadCallback;

    TimeoutAdLoadCallback(t_2 ad, Handler handler, Runnable timeoutRunnable, AppOpenManager appOpenManager, AdLoadCallback adLoadCallback) {
        this.timedOut = ad;
        this.handler = handler;
        this.timeoutRunnable = timeoutRunnable;
        this.appOpenManager = appOpenManager;
        this.adLoadCallback = adLoadCallback;
    }

    public void onAdLoaded(w2.a_2 ad) {
        l_2.e(ad, "ad");
        // Results arriving after the timeout has fired are ignored.
        if (!timedOut.r) {
            // Cancels the pending timeout so the caller is not also told the load failed.
            handler.removeCallbacks(timeoutRunnable);
            AppOpenManager.setAppOpenAd(appOpenManager, ad);
            adLoadCallback.onAdLoaded();
        }
    }

    @Override
    public void a(n_2 loadAdError) {
        l_2.e(loadAdError, "loadAdError");
        if (!timedOut.r) {
            handler.removeCallbacks(timeoutRunnable);
            Log.e("AppOpenManager", "onAdFailedToLoad: failed to load");
            var bundle = new Bundle();
            bundle.putString("ad_unit_name", AppOpenManager.getAdUnitId(appOpenManager));
            bundle.putString("ad_error_code", String.valueOf(loadAdError.a()));
            AppOpenManager.getAnalytics(appOpenManager).a("ad_failed_to_load", bundle);
            // The caller receives the SDK error, not the synthetic timeout error.
            adLoadCallback.onAdFailedToLoad(loadAdError);
        }
    }

    @Override
    public void b(Object popup) {
        // Untyped bridge; the result is cast to w2.a_2.
        onAdLoaded((w2.a_2) popup);
    }
}
