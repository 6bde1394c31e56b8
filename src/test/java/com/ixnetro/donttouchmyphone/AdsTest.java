/*
 * Robolectric tests for the app's ad layer: the app-open ad manager, direct interstitial loads and
 * the banner on the PIN screen. Each test drives the manager, lets the main looper run with idle,
 * and then checks three things: the strings the callbacks appended to heard, the ad object the
 * manager holds (read by reflection), and the analytics events logged under the FirebaseAnalytics
 * tag. AppTest's @Before runs first and resets the static flags. managerOfTheApp then takes the
 * application's own manager and turns ads back on.
 */
package com.ixnetro.donttouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.startup.InitializationProvider;

import app.adcontrol.AdControlState;
import app.appopen.AdDisplayCallback;
import app.appopen.AdLoadCallback;
import app.appopen.AppOpenManager;
import app.interstitial.InterstitialLoadCallback;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.i2hammad.admanagekit.admob.BannerAdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * JUnit builds a new instance for each test, so heard starts empty every time; within a test it is
 * cleared by hand between phases.
 */
public class AdsTest extends AppTest {
    private AppOpenManager manager;
    /**
     * Callback results in arrival order, so an assert on the whole list also proves that no extra
     * or late callback arrived.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void managerOfTheApp() {
        // The application's manager is the instance that foreground showing acts on, so
        // theLoadedAdShows test only sees an impression through this instance.
        manager = MyApplication.instance.appOpenManager;
        // The ad-control singleton outlives a test, so a test that turns ads off would otherwise
        // leave them off for the next one.
        AdControlState.Companion.getInstance().setAdsDisabled(false);
    }

    /**
     * Reflection on the private appOpenAd field lets tests compare the cached ad by identity;
     * renaming that field makes this throw NoSuchFieldException.
     */
    private Object heldAd() throws Exception {
        Field field = AppOpenManager.class.getDeclaredField("appOpenAd");
        field.setAccessible(true);
        return field.get(manager);
    }

    /**
     * Keeps only the first space-separated word of each analytics log line, e.g. "ad_impression
     * ..." becomes "ad_impression", so checks match event names whatever their parameters.
     */
    private List<String> events() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg.split(" ")[0]).collect(Collectors.toList());
    }

    /**
     * Load results as "loaded" or "failed <code> <message>", e.g. "failed 3 Ad load timed out".
     */
    private final AdLoadCallback loadCallback = new AdLoadCallback() {
        @Override
        public void onAdLoaded() {
            heard.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(AdError error) {
            heard.add("failed " + error.getCode() + " " + error.getMessage());
        }
    };

    private final AdDisplayCallback displayCallback = new AdDisplayCallback() {
        @Override
        public void onAdShown() {
            heard.add("shown");
        }

        @Override
        public void onAdDismissed() {
            heard.add("dismissed");
        }
    };

    @Test
    public void oneAdIsCachedAndNoSecondLoadStartsWhileItIsHeld() throws Exception {
        // The 10 ms idle lets the host deliver the load before the cached ad is read.
        manager.loadAd();
        idle(10);
        Object ad = heldAd();
        assertNotNull(ad);
        // A second load while an ad is held must keep the same object, which assertSame checks.
        manager.loadAd();
        idle(10);
        assertSame(ad, heldAd());
        // No idle comes before the assert, so with an ad already held the callback fires
        // synchronously.
        manager.loadAdWithTimeout(loadCallback, 5000);
        assertEquals(List.of("loaded"), heard);
    }

    @Test
    public void theFirstOfLoadAndTimeoutIsHeardAndALateAdIsDropped() {
        manager.loadAdWithTimeout(loadCallback, 5000);
        // 6000 ms runs past the 5000 ms timeout, yet only one "loaded" is heard, so the timeout
        // adds no second callback once the load has won.
        idle(6000);
        assertEquals(List.of("loaded"), heard);

        AppOpenManager other = new AppOpenManager(app, "ca-app-pub-0000000000000000/0000000009");
        heard.clear();
        // A zero timeout beats the load: code 3 is reported, and the later ad adds nothing to
        // heard.
        other.loadAdWithTimeout(loadCallback, 0);
        idle(10);
        assertEquals(List.of("failed 3 Ad load timed out"), heard);

        heard.clear();
        // An empty unit id fails with code 1 and also logs ad_failed_to_load carrying
        // ad_error_code=1.
        new AppOpenManager(app, "").loadAdWithTimeout(loadCallback, 5000);
        idle(10);
        assertEquals(List.of("failed 1 Invalid ad unit id"), heard);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(item -> item.msg.startsWith("ad_failed_to_load") && item.msg.contains("ad_error_code=1")));
    }

    @Test
    public void showAdRefusesWithoutAnAdOrOnAFinishingActivityAndStartsALoad() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh manager holds no ad, so showAd refuses at once with "dismissed" and starts a
        // load, which isAdLoaded confirms after the idle.
        manager = new AppOpenManager(app, "ca-app-pub-0000000000000000/0000000009");
        manager.showAd(activity, displayCallback);
        assertEquals(List.of("dismissed"), heard);
        idle(10);
        assertTrue(manager.isAdLoaded());
        // A finishing activity is refused the same way, and the loaded ad stays held.
        activity.finish();
        manager.showAd(activity, displayCallback);
        assertEquals(List.of("dismissed", "dismissed"), heard);
        assertTrue(manager.isAdLoaded());
    }

    @Test
    public void aShownAdIsReportedThenClearedAndReloaded() throws Exception {
        manager.loadAd();
        idle(10);
        Object shown = heldAd();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        manager.showAd(activity, displayCallback);
        // Shown and dismissed both arrive before any idle, together with the impression and paid
        // events and the static impression flag that AppTest resets.
        assertEquals(List.of("shown", "dismissed"), heard);
        assertTrue(events().containsAll(List.of("ad_impression", "ad_paid_event")));
        assertTrue(AppOpenManager.isImpressionRecorded());
        idle(10);
        assertTrue(manager.isAdLoaded());
        // After the idle a newly loaded ad replaces the one that was shown.
        assertNotSame(shown, heldAd());
    }

    @Test
    public void anAdThatFailsToShowIsDroppedAndAFreshOneLoads() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        manager.loadAd();
        idle(10);
        AppOpenAd broken = (AppOpenAd) heldAd();
        // Showing the held ad directly first makes the manager's show fail, so only "dismissed" is
        // heard and a different ad loads.
        broken.show(activity);
        manager.showAd(activity, displayCallback);
        assertEquals(List.of("dismissed"), heard);
        idle(10);
        assertNotSame(broken, heldAd());

        broken = (AppOpenAd) heldAd();
        broken.show(activity);
        // The same recovery applies through showAdForCurrentActivity, which takes no callback.
        manager.showAdForCurrentActivity();
        idle(10);
        assertNotNull(heldAd());
        assertNotSame(broken, heldAd());
    }

    @Test
    public void theLoadedAdShowsWhenTheAppComesToTheForegroundUnlessAdsAreOff() {
        // Runs the androidx startup initializers, which this test needs so that bringing an
        // activity to the front can show the loaded ad.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixnetro.donttouchmyphone.androidx-startup");
        manager.loadAd();
        idle(10);
        AdControlState.Companion.getInstance().setAdsDisabled(true);
        // Sending the app to the background and back with ads off logs no impression, even after
        // 1000 ms.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        idle(1000);
        assertFalse(events().contains("ad_impression"));
        AdControlState.Companion.getInstance().setAdsDisabled(false);
        // With ads back on, merely setting up an activity logs ad_impression, with no idle needed.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(events().contains("ad_impression"));
    }

    @Test
    public void interstitialLoadsReachTheCallbackOnlyFromTheMainThread() throws Exception {
        InterstitialLoadCallback callback = new InterstitialLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                heard.add("loaded " + ad.getAdUnitId());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                heard.add("failed");
            }
        };
        // Unit "unit" loads and an empty unit fails; both callbacks arrive only after the looper
        // idles, in call order.
        InterstitialAd.load(app, "unit", new AdRequest.Builder().build(), callback);
        InterstitialAd.load(app, "", new AdRequest.Builder().build(), callback);
        idle(10);
        assertEquals(List.of("loaded unit", "failed"), heard);

        // A load from a background thread reaches no callback: heard stays at two and one line is
        // logged under the InterstitialAd.load tag.
        Thread background = new Thread(() -> InterstitialAd.load(app, "unit", new AdRequest.Builder().build(), callback));
        background.start();
        background.join();
        idle(10);
        assertEquals(2, heard.size());
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd.load").size());
    }

    @Test
    public void thePinScreensNativeBannerLoads() {
        // The first_pin action opens the PIN screen without a PIN check; after an idle its banner
        // holds one child view.
        PinViewActivity pin = Robolectric.buildActivity(PinViewActivity.class, new android.content.Intent("first_pin")).setup().get();
        idle(10);
        assertEquals(1, ((BannerAdView) pin.findViewById(R.id.ad_view)).getChildCount());
    }
}
