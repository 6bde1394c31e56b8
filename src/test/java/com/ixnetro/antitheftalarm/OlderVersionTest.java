/*
 * Robolectric tests of the older screens and services: splash timing, the activator with PIN
 * disarming, the PIN, settings, wallpaper and tips screens, and the alarm services. Each test
 * builds its components with Robolectric and drives them through clicks, activity results and
 * sensor events. It then checks started intents, stored preferences, static state and media
 * players.
 */
package com.ixnetro.antitheftalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.appopen.AppOpenManager;

import com.goodiebag.pinview.Pinview;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnetro.antitheftalarm.batteryfullalarm.Services.AlarmService;
import com.ixnetro.antitheftalarm.services.DontTouchService;
import com.ixnetro.donttouchmyphone.Activities.StepperWizardColor;
import com.ixnetro.donttouchmyphone.AppTest;
import com.ixnetro.donttouchmyphone.MainActivity;
import com.ixnetro.donttouchmyphone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import prefs.ServicePrefs;

import state.ServiceState;

public class OlderVersionTest extends AppTest {

    @Test
    public void splashOpensTheWizardAfterThreeSecondsOrOnceInResumeAfterAnAd() {
        // Time is taken before the activity is built, so the first idle stops just under three
        // seconds after creation. If setup took 40 ms, it idles 2860 ms, and the following 200 ms
        // cross the mark.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2900 - (SystemClock.uptimeMillis() - created));
        assertNull(nextStarted());
        idle(200);
        // Before the welcome preference is turned off, the splash opens the wizard at the
        // three-second mark and finishes.
        assertEquals(StepperWizardColor.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With welcome off and an impression recorded before resume, the splash opens MainActivity
        // at once on resume. The later three-second mark starts nothing more.
        prefs().edit().putBoolean("welcome", false).commit();
        ActivityController<SplashActivity> shown = Robolectric.buildActivity(SplashActivity.class).create();
        AppOpenManager.setImpressionRecorded(true);
        shown.start().resume();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        idle(3100);
        assertNull(nextStarted());

        // Without an impression, pressing back before the timer fires means nothing is started
        // after it.
        AppOpenManager.setImpressionRecorded(false);
        Robolectric.buildActivity(SplashActivity.class).setup().get().onBackPressed();
        idle(3100);
        assertNull(nextStarted());
    }

    @Test
    public void activatorArmsThisVersionsGuardAndDisarmsThroughThePin() {
        // PIN verification is on and the motion mode is armed. The first click starts
        // DontTouchService, and the second asks PinViewActivity to verify instead of stopping the
        // service directly.
        prefs().edit().putBoolean(app.getString(R.string.key_pin_verification), true).commit();
        ServiceState.active = true;
        ActivatorActivity activator = Robolectric.buildActivity(ActivatorActivity.class).setup().get();
        activator.findViewById(R.id.switchProtection).performClick();
        assertTrue(DontTouchService.running);
        activator.findViewById(R.id.switchProtection).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activator).getNextStartedActivityForResult();
        assertEquals(PinViewActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("pin_verify", request.intent.getAction());
        // Returning RESULT_OK from the PIN screen is what stops the service.
        shadowOf(activator).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertFalse(DontTouchService.running);
    }

    @Test
    public void aFullChargeClickArmsTheGuardOnceAndTheScreenOpensAgain() throws Exception {
        ServiceState.fullChargeActive = true;
        ActivatorActivity activator = Robolectric.buildActivity(ActivatorActivity.class).setup().get();
        activator.findViewById(R.id.switchProtection).performClick();
        assertTrue(DontTouchService.running);
        // A real sleep followed by idle gives background work and posted tasks time to run before
        // a second activator is built. The test passes if that setup does not throw.
        Thread.sleep(100);
        idle(100);
        Robolectric.buildActivity(ActivatorActivity.class).setup();
    }

    @Test
    public void pinScreenSetsVerifiesAndChangesThePinWithItsBanner() {
        // With first_pin, the banner container holds one view after a short idle, and typing four
        // digits stores them as pin and sets RESULT_OK.
        PinViewActivity first = Robolectric.buildActivity(PinViewActivity.class, new Intent("first_pin")).setup().get();
        idle(10);
        assertEquals(1, ((LinearLayout) first.findViewById(R.id.banner_container)).getChildCount());
        type(first.findViewById(R.id.pinview), "2468");
        assertEquals("2468", ServicePrefs.getInstance(app).getString("pin"));
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        PinViewActivity verify = Robolectric.buildActivity(PinViewActivity.class, new Intent("pin_verify")).setup().get();
        // pin_verify with a wrong PIN shows Invalid Pin and keeps the screen open.
        type((Pinview) verify.findViewById(R.id.pinview), "1111");
        assertEquals("Invalid Pin", toast());
        assertFalse(verify.isFinishing());

        // pin_CHANGE stores the new PIN over the old one.
        PinViewActivity change = Robolectric.buildActivity(PinViewActivity.class, new Intent("pin_CHANGE")).setup().get();
        type(change.findViewById(R.id.pinview), "1357");
        assertEquals("1357", ServicePrefs.getInstance(app).getString("pin"));
    }

    @Test
    public void settingsOpensTheWallpapersAfterTheInterstitialOrAtOnce() {
        // With the by_default tone taken from goneTone, the externalTune summary stays empty.
        ServicePrefs.getInstance(app).putString("by_default", goneTone().toString());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment =
                (SettingsActivity.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertNull(fragment.findPreference("externalTune").getSummary());
        idle(10);
        // The loaded interstitial is kept so it can be restored. The first click uses it and
        // clears the field, the second click with no ad opens the wallpapers at once, and the
        // restored ad is used and cleared again.
        InterstitialAd ad = fragment.interstitialAd;
        fragment.findPreference("wallpaper").performClick();
        assertNull(fragment.interstitialAd);
        String wallpapers = com.ixnetro.antitheftalarm.Wallpapers.Activity.MainActivity.class.getName();
        assertEquals(wallpapers, nextStarted().getComponent().getClassName());
        fragment.findPreference("wallpaper").performClick();
        assertEquals(wallpapers, nextStarted().getComponent().getClassName());
        fragment.interstitialAd = ad;
        fragment.findPreference("wallpaper").performClick();
        assertEquals(wallpapers, nextStarted().getComponent().getClassName());
        assertNull(fragment.interstitialAd);

        ((SwitchPreferenceCompat) fragment.findPreference(app.getString(R.string.key_pin_verification))).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // Skips earlier requests until the one with code 4, which the PIN switch uses to ask for a
        // first PIN.
        while (request.requestCode != 4) {
            request = shadowOf(settings).getNextStartedActivityForResult();
        }
        assertEquals("first_pin", request.intent.getAction());
    }

    @Test
    public void wallpapersScreenListsTheImagesThatTheDatabaseSeeds() throws Exception {
        Activity screen = Robolectric.buildActivity(com.ixnetro.antitheftalarm.Wallpapers.Activity.MainActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.wallpapers);
        // The database seeds on its own thread, so this polls up to 50 times, about five seconds,
        // until two names appear, the first being img1.png.
        for (int i = 0; i < 50 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("img1.png", list.getAdapter().getItem(0));
    }

    @Test
    public void tipsScreenListsTheTipsWithABannerOnlyWhenConnected() {
        HowToSecureYourSmartPhone_Activity tips = Robolectric.buildActivity(HowToSecureYourSmartPhone_Activity.class).setup().get();
        idle(10);
        // With a network, 21 tips are listed and one banner is added; after the active network is
        // cleared, a new screen adds none.
        assertEquals(21, ((RecyclerView) tips.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(1, ((LinearLayout) tips.findViewById(R.id.banner_container)).getChildCount());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tips = Robolectric.buildActivity(HowToSecureYourSmartPhone_Activity.class).setup().get();
        assertEquals(0, ((LinearLayout) tips.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void aTorchThatFailsIsReportedFromEveryRound() throws Exception {
        // With flash on, the alarm shows more than three toasts within about 400 ms of starting.
        prefs().edit().putBoolean("flash", true).commit();
        ServiceController<AlarmService> alarm =
                Robolectric.buildService(AlarmService.class, new Intent("startforeground_Action")).create().startCommand(0, 1);
        Thread.sleep(400);
        idle(10);
        assertTrue(ShadowToast.shownToastCount() > 3);
        alarm.destroy();
    }

    @Test
    public void aBatteryAlarmThatHasRungLetsTheMotionAlarmSound() throws Exception {
        // internalTune 2 makes the alarm play tone2 in a foreground service titled Protection
        // Activated.
        prefs().edit().putString("internalTune", "2").commit();
        ServiceController<AlarmService> alarm =
                Robolectric.buildService(AlarmService.class, new Intent("startforeground_Action")).create().startCommand(0, 1);
        MediaPlayer player = ReflectionHelpers.getField(alarm.get(), "mediaPlayer");
        assertEquals(R.raw.tone2, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        assertTrue(AlarmService.alarmPlaying);
        assertEquals("Protection Activated",
                shadowOf(alarm.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // A second start keeps the same playing player, and a null intent still returns
        // START_STICKY. destroy then releases the player and clears alarmPlaying.
        alarm.startCommand(0, 2);
        assertSame(player, ReflectionHelpers.getField(alarm.get(), "mediaPlayer"));
        assertTrue(player.isPlaying());
        assertEquals(Service.START_STICKY, alarm.get().onStartCommand(null, 0, 3));
        alarm.destroy();
        assertNull(ReflectionHelpers.getField(alarm.get(), "mediaPlayer"));
        assertFalse(AlarmService.alarmPlaying);

        // The motion guard then runs with an accelerometer, the external tune type and the motion
        // mode armed, and plays tone2, the internal tone still selected.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        prefs().edit().putString(app.getString(R.string.key_tune_type), "2").putString("by_default", goneTone().toString()).commit();
        ServiceState.active = true;
        ServiceController<DontTouchService> guard =
                Robolectric.buildService(DontTouchService.class, new Intent("startforeground_Action")).create().startCommand(0, 1);
        assertEquals(R.raw.tone2, shadowOf(DontTouchService.mediaPlayer).getSourceResId());
        assertEquals("Protection Activated",
                shadowOf(guard.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Four readings at rest, a pause, and then a reading with x moved by 3 make the guard
        // play, even though the battery alarm rang and was destroyed before.
        for (int i = 0; i < 4; i++) {
            guard.get().onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, 9.8f}).build());
        }
        Thread.sleep(150);
        guard.get().onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {3, 0, 9.8f}).build());
        assertTrue(DontTouchService.mediaPlayer.isPlaying());
        guard.destroy();
    }
}
