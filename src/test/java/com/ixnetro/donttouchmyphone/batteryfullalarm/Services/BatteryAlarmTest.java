/*
 * Tests AlarmService, the service that plays the alarm, and the two routes that start it: battery
 * broadcasts handled by DontTouchService, and the protection switch on ActivatorActivity opened
 * from the home screen. The start action plays a looping tone at full ring volume, vibrates,
 * stores the active alarm and shows a foreground notification; the stop action makes the service
 * stop itself. Setup keeps do-not-disturb off, sets a low ring volume and chooses an internal
 * tune, so each test sees the service's own changes.
 */
package com.ixnetro.donttouchmyphone.batteryfullalarm.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.ixnetro.donttouchmyphone.ActivatorActivity;
import com.ixnetro.donttouchmyphone.AppTest;
import com.ixnetro.donttouchmyphone.MainActivity;
import com.ixnetro.donttouchmyphone.R;
import com.ixnetro.donttouchmyphone.services.DontTouchService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import constants.PrefKeys;

import state.ServiceState;

public class BatteryAlarmTest extends AppTest {
    private AudioManager audio;

    @Before
    public void device() {
        audio = app.getSystemService(AudioManager.class);
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 0);
        // Volume 1 lets the first test see the service raise the ring stream to its maximum.
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        // With this internal tune, the tests expect R.raw.simple_alarm to be played.
        prefs().edit().putString("internalTune", "2").commit();
    }

    private ServiceController<AlarmService> start() {
        // Creates the service, then delivers one start command with flags 0 and start id 1.
        return Robolectric.buildService(AlarmService.class, new Intent("startforeground_Action")).create().startCommand(0, 1);
    }

    private Intent nextService(Class<?> service) {
        // Drains Robolectric's started-service queue until an intent for the given class appears,
        // or returns null. Intents it skips are consumed.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void startActionPlaysTheChosenToneInALoopOnce() {
        ServiceController<AlarmService> controller =
                Robolectric.buildService(AlarmService.class, new Intent("startforeground_Action")).create();
        // Keeps the player made in onCreate, to check that it is released (END state) when the
        // start command replaces it.
        MediaPlayer fromCreate = controller.get().mediaPlayer;
        controller.startCommand(0, 1);
        AlarmService service = controller.get();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fromCreate).getState());
        assertEquals(R.raw.simple_alarm, shadowOf(service.mediaPlayer).getSourceResId());
        assertTrue(service.mediaPlayer.isPlaying());
        assertTrue(service.mediaPlayer.isLooping());
        assertTrue(AlarmService.alarmActive);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(PrefKeys.BATTERY_FULL_ALARM, prefs().getString("active_alarm", null));
        assertEquals("Protection Activated",
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        MediaPlayer playing = service.mediaPlayer;
        // A second start command must reuse the player that is already playing, not restart the
        // tone.
        controller.startCommand(0, 2);
        assertSame(playing, service.mediaPlayer);
        assertTrue(playing.isPlaying());
        // A null intent still returns START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 3));

        controller.withIntent(new Intent("stopforeground_Action")).startCommand(0, 4);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying the service nulls the player and stops the vibration.
        controller.destroy();
        assertNull(service.mediaPlayer);
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void anExternalTonePlaysAndOneThatFailsFallsBackToTheInternalOne() {
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        prefs().edit().putString(app.getString(R.string.Default_tone), "2").putString("by_default", picked.toString()).commit();
        ServiceController<AlarmService> custom = start();
        // A stored external URI with type "2" becomes the player's data source.
        assertEquals(DataSource.toDataSource(app, picked), shadowOf(custom.get().mediaPlayer).getDataSource());
        assertTrue(custom.get().mediaPlayer.isPlaying());
        custom.destroy();

        // A URI from goneTone() replaces it; the service must fall back to R.raw.simple_alarm and
        // still play.
        prefs().edit().putString("by_default", goneTone().toString()).commit();
        ServiceState.active = true;
        Robolectric.buildService(DontTouchService.class, new Intent("startforeground_Action")).create();
        AlarmService service = start().get();
        assertEquals(R.raw.simple_alarm, shadowOf(service.mediaPlayer).getSourceResId());
        assertTrue(service.mediaPlayer.isPlaying());
    }

    @Test
    public void aTorchThatFailsIsReportedFromEveryRound() throws Exception {
        prefs().edit().putBoolean("flash", true).commit();
        ServiceController<AlarmService> controller = start();
        // Real time, so the flash rounds can run. The idle then shows their toasts, and more than
        // two means a failure was reported on each round, not just once.
        Thread.sleep(400);
        idle(10);
        assertTrue(ShadowToast.shownToastCount() > 2);
        controller.destroy();
    }

    @Test
    public void batteryBroadcastsStartTheAlarmOnlyForTheArmedCase() {
        Robolectric.buildService(DontTouchService.class, new Intent("startforeground_Action")).create().startCommand(0, 1);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // The same intent is reused; each putExtra overwrites EXTRA_PLUGGED. Unplugged with
        // nothing armed must start no alarm.
        app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        idle(10);
        assertNull(nextService(AlarmService.class));

        prefs().edit().putBoolean(PrefKeys.unplugKey, true).commit();
        // With unplug protection armed, plugging in starts nothing; the unplug broadcast that
        // follows starts the alarm.
        app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        idle(10);
        assertNull(nextService(AlarmService.class));
        app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        idle(10);
        assertEquals("startforeground_Action", nextService(AlarmService.class).getAction());

        prefs().edit().putBoolean(PrefKeys.unplugKey, false).commit();
        ServiceState.fullChargeActive = true;
        // With the full-charge case active, a plugged, full battery starts the alarm.
        app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        idle(10);
        assertEquals("startforeground_Action", nextService(AlarmService.class).getAction());
    }

    /** Picks a mode on the home screen and clicks the activator that it opens. */
    private ActivatorActivity clickFromHome(int mode) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen opens the activator for the clicked mode. It is built from that started
        // intent so it gets its extras, then its switch is clicked once.
        home.findViewById(mode).performClick();
        ActivatorActivity activator = Robolectric.buildActivity(ActivatorActivity.class, nextStarted()).setup().get();
        activator.findViewById(R.id.switchProtection).performClick();
        return activator;
    }

    @Test
    public void homeUnplugModeStartsTheAlarmIntentAndTheNextClickCloses() {
        ActivatorActivity activator = clickFromHome(R.id.charger_unplug);
        assertEquals("startforeground_Action", nextService(AlarmService.class).getAction());
        assertTrue(DontTouchService.running);
        assertFalse(ServiceState.unplugActive);

        // A second click disarms unplug protection and stops AlarmService.
        activator.findViewById(R.id.switchProtection).performClick();
        assertFalse(prefs().getBoolean(PrefKeys.unplugKey, true));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void homeFullChargeModeShowsItsToastAndStartsTheAlarmIntent() {
        clickFromHome(R.id.battery_full);
        // Arming full-charge mode shows its toast, marks the case active and starts the alarm.
        assertTrue(ShadowToast.showedToast("Service Full Charge"));
        assertEquals("startforeground_Action", nextService(AlarmService.class).getAction());
        assertTrue(ServiceState.fullChargeActive);
        assertTrue(DontTouchService.running);
    }
}
