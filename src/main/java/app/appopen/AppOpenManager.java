package app.appopen;

import a5.l_2;
import a5.t_2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.B_2;
import androidx.lifecycle.e_2;
import androidx.lifecycle.f_2;
import androidx.lifecycle.p_2;

import app.adcontrol.AdControlState;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.Set;

import u2.m_2;
import u2.n_2;

/**
 * Loads and shows app-open ads. It tracks the current activity through activity callbacks, and
 * through the B_2.z observer it shows an ad on onStart.
 */
public final class AppOpenManager implements Application.ActivityLifecycleCallbacks, f_2 {

    public static final Companion companion = new Companion(null);

    /**
     * Static, so shared by all instances. It is set when an impression is reported, cleared on
     * dismissal, and blocks further shows in between.
     */
    private static boolean isShowingAd;

    private static boolean impressionRecorded;

    private String adUnitId;

    private final Application application;

    private Activity currentActivity;

    private boolean isShowPending;

    private w2.a_2 appOpenAd;

    /**
     * Holds Activity classes, which showAdForCurrentActivity compares against activity.getClass().
     */
    private final Set skippedActivities;

    private final FirebaseAnalytics analytics;

    public AppOpenManager(Application myApplication, String adUnitId) {
        l_2.e(myApplication, "myApplication");
        l_2.e(adUnitId, "adUnitId");
        this.application = myApplication;
        this.adUnitId = adUnitId;
        this.skippedActivities = new HashSet<>();
        var firebaseAnalytics = FirebaseAnalytics.getInstance(myApplication);
        l_2.d(firebaseAnalytics, "getInstance(...)");
        this.analytics = firebaseAnalytics;
        // From here on, the current activity is tracked from the next activity that is started or
        // resumed.
        myApplication.registerActivityLifecycleCallbacks(this);
        B_2.z.a().x().a(this);
    }

    public static final String getAdUnitId(AppOpenManager manager) {
        return manager.adUnitId;
    }

    public static final FirebaseAnalytics getAnalytics(AppOpenManager manager) {
        return manager.analytics;
    }

    public static final boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    public static final void setAppOpenAd(AppOpenManager manager, w2.a_2 ad) {
        manager.appOpenAd = ad;
    }

    public static final void setShowingAd(boolean showingAd) {
        isShowingAd = showingAd;
    }

    public static final void setImpressionRecorded(boolean recorded) {
        impressionRecorded = recorded;
    }

    public void loadAd() {
        // Only one ad is cached. No load starts while an ad is held, so repeated calls do not
        // replace it.
        if (isAdLoaded()) return;
        var request = buildAdRequest();
        w2.a_2.c(application, adUnitId, request, new w2.a_2.a_3() {
            public void onAdLoaded(w2.a_2 ad) {
                l_2.e(ad, "ad");
                // Storing the ad is the only effect; nobody is notified.
                AppOpenManager.this.appOpenAd = ad;
            }

            @Override
            public void a(n_2 loadAdError) {
                l_2.e(loadAdError, "loadAdError");
                Log.e("AppOpenManager", "onAdFailedToLoad: failed to load");
                var bundle = new Bundle();
                bundle.putString("ad_unit_name", AppOpenManager.this.adUnitId);
                bundle.putString("ad_error_code", String.valueOf(loadAdError.a()));
                AppOpenManager.this.analytics.a("ad_failed_to_load", bundle);
            }

            @Override
            public void b(Object popup) {
                onAdLoaded((w2.a_2) popup);
            }
        });
    }

    /**
     * The callback hears from whichever of load, error or timeout comes first, and later results
     * are dropped through the shared t_2 flag. If an ad is already cached, the callback runs at
     * once and no request is made.
     */
    public final void loadAdWithTimeout(AdLoadCallback adLoadCallback, long timeoutMillis) {
        l_2.e(adLoadCallback, "adLoadCallback");
        if (isAdLoaded()) {
            adLoadCallback.onAdLoaded();
            return;
        }
        var request = buildAdRequest();
        // The timeout runs on the main looper whatever the calling thread.
        var handler = new Handler(Looper.getMainLooper());
        // Shared by the timeout runnable and TimeoutAdLoadCallback; r becomes true once the
        // timeout fires.
        var ad = new t_2();
        Runnable runnable = () -> {
            ad.r = true;
            var loadAdError = new n_2(3, "Ad load timed out", "Google", null, null);
            Log.e("AppOpenManager", "onAdFailedToLoad: timeout after " + timeoutMillis + " ms");
            adLoadCallback.onAdFailedToLoad(loadAdError);
        };
        // Posted before the load starts, so even an immediate result can cancel it.
        handler.postDelayed(runnable, timeoutMillis);
        w2.a_2.c(application, adUnitId, request, new TimeoutAdLoadCallback(ad, handler, runnable, this, adLoadCallback));
    }

    // Uses the default timeout of 5000 ms when bit 2 of the mask is set.
    public static void loadAdWithTimeout$default(AppOpenManager manager, AdLoadCallback adLoadCallback, long timeoutMillis, int mask, Object marker) {
        manager.loadAdWithTimeout(adLoadCallback, (mask & 2) != 0 ? 5000L : timeoutMillis);
    }

    /**
     * Every lifecycle event except onStart delegates to e_2's defaults.
     */
    @Override
    public void e(p_2 owner) {
        e_2.a(this, owner);
    }

    @Override
    public void onStart(p_2 owner) {
        l_2.e(owner, "owner");
        // When ads are disabled, nothing is shown and no load is triggered.
        if (!AdControlState.Companion.getInstance().isAdsDisabled()) {
            showAdForCurrentActivity();
            Log.d("AppOpenManager", "onStart");
        }
    }

    @Override
    public void a(p_2 owner) {
        e_2.d(this, owner);
    }

    @Override
    public void j(p_2 owner) {
        e_2.c(this, owner);
    }

    @Override
    public void onStop(p_2 owner) {
        e_2.f(this, owner);
    }

    @Override
    public void onDestroy(p_2 owner) {
        e_2.b(this, owner);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        l_2.e(activity, "activity");
        // Cleared when any activity is destroyed, not only the current one.
        this.currentActivity = null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        l_2.e(activity, "activity");
        this.currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        l_2.e(activity, "activity");
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        l_2.e(activity, "activity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        l_2.e(activity, "activity");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        l_2.e(activity, "activity");
        l_2.e(outState, "outState");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        l_2.e(activity, "activity");
    }

    public final void showAd(final Activity activity, final AdDisplayCallback callback) {
        l_2.e(activity, "activity");
        l_2.e(callback, "adManagerCallback");
        // Every refusal still reports dismissal so the caller can continue, and it starts a load
        // for next time.
        if (isShowingAd || !isAdLoaded() || activity.isFinishing()) {
            Log.d("AppOpenManager", "Cannot show ad.");
            callback.onAdDismissed();
            loadAd();
            isShowPending = false;
            return;
        }
        Log.e("AppOpenManager", "Will show ad.");
        var fullScreenContentCallback = new m_2() {
            @Override
            public void e() {
                // isShowingAd becomes true only when the impression is reported, not when f() is
                // called.
                isShowingAd = true;
                impressionRecorded = true;
                callback.onAdShown();
                var bundle = new Bundle();
                bundle.putString("ad_unit_name", adUnitId);
                analytics.a("ad_impression", bundle);
            }

            @Override
            public void c(u2.b_2 adError) {
                l_2.e(adError, "adError");
                var bundle = new Bundle();
                bundle.putString("ad_unit_name", adUnitId);
                bundle.putString("ad_error_code", String.valueOf(adError.a()));
                // Show failures are logged under the same event name as load failures.
                analytics.a("ad_failed_to_load", bundle);
                callback.onAdDismissed();
            }

            @Override
            public void b() {
                // Each ad is shown once: it is cleared and a fresh load starts before the caller
                // is told.
                appOpenAd = null;
                isShowingAd = false;
                loadAd();
                callback.onAdDismissed();
            }
        };
        var ad = appOpenAd;
        if (ad != null) {
            ad.e((adValue) -> {
                // The value is divided by 1,000,000; for example, 2,500,000 becomes 2.5.
                var value = adValue.b() / 1000000.0;
                var bundle = new Bundle();
                // Here the unit name comes from ad.a() rather than from adUnitId.
                bundle.putString("ad_unit_name", ad.a());
                bundle.putDouble("value", value);
                bundle.putString("currency", adValue.a());
                analytics.a("ad_paid_event", bundle);
            });
            ad.d(fullScreenContentCallback);
            ad.f(activity);
        }
        // Reset even when appOpenAd was null at this point.
        isShowPending = false;
    }

    public final boolean isAdLoaded() {
        return appOpenAd != null;
    }

    public final void showAdForCurrentActivity() {
        if (currentActivity != null) {
            Set set = skippedActivities;
            Activity activity = currentActivity;
            l_2.b(activity);
            // Matching is by exact class, so subclasses of a skipped activity are still shown ads.
            if (set.contains(activity.getClass())) {
                Log.d("AppOpenManager", "Ad display is skipped for this activity.");
                loadAd();
                return;
            }
        }
        // Also yields to AppOpenAdState's showing flag and to any pending show.
        if (isShowingAd || !isAdLoaded() || isShowPending || AppOpenAdState.Companion.getInstance().isShowingAd()) {
            Log.d("AppOpenManager", "Cannot show ad.");
            loadAd();
            isShowPending = false;
            return;
        }
        Log.e("AppOpenManager", "Will show ad.");
        var contentCallback = new m_2() {
            // Unlike in showAd, these callbacks notify no caller.
            @Override
            public void b() {
                appOpenAd = null;
                isShowingAd = false;
                loadAd();
            }

            @Override
            public void c(u2.b_2 adError) {
                l_2.e(adError, "adError");
                var bundle = new Bundle();
                bundle.putString("ad_unit_name", adUnitId);
                bundle.putString("ad_error_code", String.valueOf(adError.a()));
                analytics.a("ad_failed_to_load", bundle);
            }

            @Override
            public void e() {
                isShowingAd = true;
                impressionRecorded = true;
                var bundle = new Bundle();
                bundle.putString("ad_unit_name", adUnitId);
                analytics.a("ad_impression", bundle);
            }
        };
        var ad = appOpenAd;
        if (ad != null) {
            ad.e((adValue) -> {
                var value = adValue.b() / 1000000.0;
                var bundle = new Bundle();
                bundle.putString("ad_unit_name", ad.a());
                bundle.putDouble("value", value);
                bundle.putString("currency", adValue.a());
                analytics.a("ad_paid_event", bundle);
            });
            ad.d(contentCallback);
            var activity2 = currentActivity;
            l_2.b(activity2);
            // The ad is shown on whichever activity was most recently started or resumed.
            ad.f(activity2);
        }
        isShowPending = false;
    }

    /**
     * Every load uses a default request with no extras.
     */
    private u2.g_2 buildAdRequest() {
        var adRequest = new u2.g_2.a_2().g();
        l_2.d(adRequest, "build(...)");
        return adRequest;
    }

    public static final class Companion {

        public Companion(a5.g_2 marker) {
            this();
        }

        private Companion() {}

        public boolean isImpressionRecorded() {
            return AppOpenManager.isImpressionRecorded();
        }

        public void setShowingAd(boolean showingAd) {
            AppOpenManager.setShowingAd(showingAd);
        }

        public void setImpressionRecorded(boolean recorded) {
            AppOpenManager.setImpressionRecorded(recorded);
        }
    }

}
