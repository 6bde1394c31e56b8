/*
 * Keeps at most one loaded AppOpenAd in appOpenAd, and both load paths, loadAd and
 * loadAdWithTimeout with its TimeoutAdLoadCallback, return early while one is cached. showAd shows
 * it on a caller's activity and reports back through an AdDisplayCallback, while
 * showAdForCurrentActivity, run from the process onStart, uses the tracked activity and reports to
 * no one. After a dismissal or show failure, both show methods clear the field and start the next
 * load, and both send impressions, paid values and failures to analytics. The showing and
 * impression flags are static, so every instance shares them.
 */
package app.appopen;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.adcontrol.AdControlState;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.Set;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads and shows app-open ads. It tracks the current activity through activity callbacks, and
 * through the ProcessLifecycleOwner observer it shows an ad on onStart.
 */
public final class AppOpenManager implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /**
     * Forwards to the static flag accessors so callers can reach them through the companion
     * instance.
     */
    public static final Companion companion = new Companion(null);

    /**
     * Static, so every manager shares it: it is set true when an impression is reported and false
     * on dismissal, and a show failure leaves it unchanged. Both show methods refuse to show while
     * it is true.
     */
    private static boolean isShowingAd;

    /**
     * Static and shared; either show method sets it true on every impression, and only the setters
     * set it back.
     */
    private static boolean impressionRecorded;

    private String adUnitId;

    private final Application application;

    /**
     * The activity most recently started or resumed, which showAdForCurrentActivity shows on. It
     * becomes null when any activity is destroyed, not only this one.
     */
    private Activity currentActivity;

    /**
     * When true, showAdForCurrentActivity declines to show. Both show methods clear it after an
     * attempt, except when the current activity is skipped.
     */
    private boolean isShowPending;

    /**
     * The single cached ad, which isAdLoaded only null-checks. It is set by loadAd's callback or
     * by TimeoutAdLoadCallback through setAppOpenAd, and cleared after a dismissal or show
     * failure.
     */
    private AppOpenAd appOpenAd;

    /**
     * Raw set compared against the current activity's class; a match suppresses the ad on onStart
     * and only starts a preload.
     */
    private final Set skippedActivities;

    private final FirebaseAnalytics analytics;

    public AppOpenManager(Application myApplication, String adUnitId) {
        Intrinsics.checkNotNullParameter(myApplication, "myApplication");
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        this.application = myApplication;
        this.adUnitId = adUnitId;
        this.skippedActivities = new HashSet<>();
        var firebaseAnalytics = FirebaseAnalytics.getInstance(myApplication);
        Intrinsics.checkNotNullExpressionValue(firebaseAnalytics, "getInstance(...)");
        this.analytics = firebaseAnalytics;
        // Registration comes after every field is set because the callbacks read them. addObserver
        // replays lifecycle events up to the current state, so if the app is already in the
        // foreground, onStart can run inside this constructor; with no ad cached yet, it only
        // starts a load.
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * These static accessors let TimeoutAdLoadCallback, a separate class, read the unit id and
     * analytics and store a loaded ad in this instance's private fields.
     */
    public static final String getAdUnitId(AppOpenManager manager) {
        return manager.adUnitId;
    }

    public static final FirebaseAnalytics getAnalytics(AppOpenManager manager) {
        return manager.analytics;
    }

    public static final boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    public static final void setAppOpenAd(AppOpenManager manager, AppOpenAd ad) {
        manager.appOpenAd = ad;
    }

    public static final void setShowingAd(boolean showingAd) {
        isShowingAd = showingAd;
    }

    public static final void setImpressionRecorded(boolean recorded) {
        impressionRecorded = recorded;
    }

    /**
     * Starts one request unless an ad is cached. Loads in flight are not tracked, so several calls
     * before the first result each start a request, and the last success overwrites the field. A
     * failure is only logged and counted, with no retry.
     */
    public void loadAd() {
        if (isAdLoaded()) return;
        var request = buildAdRequest();
        AppOpenAd.load(application, adUnitId, request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                Intrinsics.checkNotNullParameter(ad, "ad");
                AppOpenManager.this.appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
                Log.e("AppOpenManager", "onAdFailedToLoad: failed to load");
                var bundle = new Bundle();
                bundle.putString("ad_unit_name", AppOpenManager.this.adUnitId);
                bundle.putString("ad_error_code", String.valueOf(loadAdError.getCode()));
                AppOpenManager.this.analytics.logEvent("ad_failed_to_load", bundle);
            }
        });
    }

    /**
     * The callback hears from whichever of load, error or timeout comes first, and later results
     * are dropped through the shared Ref.BooleanRef flag. If an ad is already cached, the callback runs at
     * once and no request is made.
     */
    public final void loadAdWithTimeout(AdLoadCallback adLoadCallback, long timeoutMillis) {
        Intrinsics.checkNotNullParameter(adLoadCallback, "adLoadCallback");
        if (isAdLoaded()) {
            adLoadCallback.onAdLoaded();
            return;
        }
        var request = buildAdRequest();
        // Main-looper handler, so the timeout runnable runs on the main thread.
        var handler = new Handler(Looper.getMainLooper());
        // Shared by the timeout runnable and TimeoutAdLoadCallback; element becomes true once the
        // timeout fires.
        var timedOut = new Ref.BooleanRef();
        Runnable runnable = () -> {
            timedOut.element = true;
            var loadAdError = new LoadAdError(3, "Ad load timed out", "Google", null, null);
            Log.e("AppOpenManager", "onAdFailedToLoad: timeout after " + timeoutMillis + " ms");
            adLoadCallback.onAdFailedToLoad(loadAdError);
        };
        // With the default 5000 ms, a load finishing at 1200 ms cancels this runnable and delivers
        // the ad. One finishing at 6000 ms arrives after the runnable has already reported failure
        // at 5000 ms.
        handler.postDelayed(runnable, timeoutMillis);
        AppOpenAd.load(application, adUnitId, request, new TimeoutAdLoadCallback(timedOut, handler, runnable, this, adLoadCallback));
    }

    // Uses the default timeout of 5000 ms when bit 2 of the mask is set.
    public static void loadAdWithTimeout$default(AppOpenManager manager, AdLoadCallback adLoadCallback, long timeoutMillis, int mask, Object marker) {
        // For example, a mask of 2 loads with 5000 ms whatever timeoutMillis holds, and a mask of
        // 0 uses timeoutMillis as passed.
        manager.loadAdWithTimeout(adLoadCallback, (mask & 2) != 0 ? 5000L : timeoutMillis);
    }

    /**
     * Every lifecycle event except onStart delegates to the defaults of DefaultLifecycleObserver.
     */
    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        // ProcessLifecycleOwner dispatches onStart when the app as a whole comes to the
        // foreground. While ads are disabled nothing happens, not even a preload.
        if (!AdControlState.Companion.getInstance().isAdsDisabled()) {
            showAdForCurrentActivity();
            Log.d("AppOpenManager", "onStart");
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.currentActivity = null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Tracking both started and resumed keeps the field on the activity that came forward
        // last, including after another activity's destruction cleared it.
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(outState, "outState");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    public final void showAd(final Activity activity, final AdDisplayCallback callback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(callback, "adManagerCallback");
        // Unlike showAdForCurrentActivity, this ignores isShowPending, skippedActivities and
        // AppOpenAdState. When it cannot show, it still calls onAdDismissed so the caller carries
        // on, and it starts a preload.
        if (isShowingAd || !isAdLoaded() || activity.isFinishing()) {
            Log.d("AppOpenManager", "Cannot show ad.");
            callback.onAdDismissed();
            loadAd();
            isShowPending = false;
            return;
        }
        Log.e("AppOpenManager", "Will show ad.");
        // The caller gets onAdShown at the impression and onAdDismissed once the ad closes or
        // fails to show, matching the single onAdDismissed of the early exit above.
        var fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // isShowingAd becomes true only when the impression is reported, not when show() is
                // called.
                isShowingAd = true;
                impressionRecorded = true;
                callback.onAdShown();
                var bundle = new Bundle();
                bundle.putString("ad_unit_name", adUnitId);
                analytics.logEvent("ad_impression", bundle);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Intrinsics.checkNotNullParameter(adError, "adError");
                var bundle = new Bundle();
                bundle.putString("ad_unit_name", adUnitId);
                bundle.putString("ad_error_code", String.valueOf(adError.getCode()));
                // Show failures are logged under the same event name as load failures. The ad
                // that failed is dropped and a fresh load starts, as after a dismissal.
                analytics.logEvent("ad_failed_to_load", bundle);
                // The field is cleared before loadAd because loadAd returns at once while an ad is
                // cached.
                appOpenAd = null;
                loadAd();
                callback.onAdDismissed();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Same ordering: without clearing first, loadAd would treat the spent ad as loaded
                // and skip the new request.
                appOpenAd = null;
                isShowingAd = false;
                loadAd();
                callback.onAdDismissed();
            }
        };
        var ad = appOpenAd;
        if (ad != null) {
            ad.setOnPaidEventListener((adValue) -> {
                // Converts micros to whole currency units; for example, 2500000 micros becomes
                // 2.5.
                var value = adValue.getValueMicros() / 1000000.0;
                var bundle = new Bundle();
                // Here the unit name comes from ad.getAdUnitId() rather than from adUnitId.
                bundle.putString("ad_unit_name", ad.getAdUnitId());
                bundle.putDouble("value", value);
                bundle.putString("currency", adValue.getCurrencyCode());
                analytics.logEvent("ad_paid_event", bundle);
            });
            // Attached before show so it is in place for this showing's events.
            ad.setFullScreenContentCallback(fullScreenContentCallback);
            ad.show(activity);
        }
        isShowPending = false;
    }

    public final boolean isAdLoaded() {
        return appOpenAd != null;
    }

    public final void showAdForCurrentActivity() {
        if (currentActivity != null) {
            // On a skipped activity it returns after a preload without touching isShowPending.
            if (skippedActivities.contains(currentActivity.getClass())) {
                Log.d("AppOpenManager", "Ad display is skipped for this activity.");
                loadAd();
                return;
            }
        }
        // Also refuses while the shared AppOpenAdState reports an ad showing. Unlike showAd, no
        // caller is notified either way.
        if (isShowingAd || !isAdLoaded() || isShowPending || AppOpenAdState.Companion.getInstance().isShowingAd()) {
            Log.d("AppOpenManager", "Cannot show ad.");
            loadAd();
            isShowPending = false;
            return;
        }
        Log.e("AppOpenManager", "Will show ad.");
        // Same handling as in showAd, minus the caller notifications: clear and reload after a
        // dismissal or failure, and record the impression when shown.
        var contentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowingAd = false;
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Intrinsics.checkNotNullParameter(adError, "adError");
                var bundle = new Bundle();
                bundle.putString("ad_unit_name", adUnitId);
                bundle.putString("ad_error_code", String.valueOf(adError.getCode()));
                analytics.logEvent("ad_failed_to_load", bundle);
                appOpenAd = null;
                loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
                impressionRecorded = true;
                var bundle = new Bundle();
                bundle.putString("ad_unit_name", adUnitId);
                analytics.logEvent("ad_impression", bundle);
            }
        };
        var ad = appOpenAd;
        if (ad != null) {
            ad.setOnPaidEventListener((adValue) -> {
                var value = adValue.getValueMicros() / 1000000.0;
                var bundle = new Bundle();
                bundle.putString("ad_unit_name", ad.getAdUnitId());
                bundle.putDouble("value", value);
                bundle.putString("currency", adValue.getCurrencyCode());
                analytics.logEvent("ad_paid_event", bundle);
            });
            ad.setFullScreenContentCallback(contentCallback);
            // Precondition: currentActivity must be non-null here. If no activity was tracked, the
            // skip check above is bypassed and this throws a NullPointerException.
            Intrinsics.checkNotNull(currentActivity);
            ad.show(currentActivity);
        }
        isShowPending = false;
    }

    private AdRequest buildAdRequest() {
        // A fresh default request with no extras for each load.
        var adRequest = new AdRequest.Builder().build();
        Intrinsics.checkNotNullExpressionValue(adRequest, "build(...)");
        return adRequest;
    }

    public static final class Companion {

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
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
