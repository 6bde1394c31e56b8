/*
 * Tests the motion-alarm foreground service by calling onSensorChanged with built accelerometer
 * readings. They check the tone it prepares and plays, the ring volume, vibration, torch timing,
 * and that destroy releases every listener. The device fixture registers an accelerometer, turns
 * Do Not Disturb off, sets the ring volume to 1 so a raise to maximum is visible, adds camera "0"
 * for the torch, and stores tone, vibration and flash preferences. Other tests cover interplay
 * with the battery modes, a failing custom tone, the battery AlarmService flag and the volume
 * observer.
 */
package com.ixnetro.donttouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.ixnetro.donttouchmyphone.batteryfullalarm.Services.AlarmService;
import com.ixnetro.donttouchmyphone.services.DontTouchService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

import state.ServiceState;

public class MotionAlarmTest extends AppTest {
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private SensorManager sensors;
    private AudioManager audio;

    @Before
    public void device() {
        sensors = app.getSystemService(SensorManager.class);
        // Every reading below is built for this same sensor object.
        shadowOf(sensors).addSensor(accelerometer);
        audio = app.getSystemService(AudioManager.class);
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 0);
        // 1 is below the maximum, so the asserts can see the service raise the ring stream.
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // With these preferences the tests expect the service to prepare R.raw.word.
        prefs().edit().putString("internalTune", "3").putBoolean("vibration", true).putBoolean("flash", true).commit();
    }

    private ServiceController<DontTouchService> start() {
        // Creates the service and delivers startforeground_Action once (flags 0, start id 1), as
        // the app's own start intent does.
        return Robolectric.buildService(DontTouchService.class, new Intent("startforeground_Action")).create().startCommand(0, 1);
    }

    /** Three warm-up readings, one that seeds the last values, then one that moves the sum by change 150 ms later. */
    private void move(DontTouchService service, float change) throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            service.onSensorChanged(reading(0));
        }
        Thread.sleep(150);
        // The javadoc's change is the x value; gravity stays fixed at 9.8 on z, so only x moves
        // the sum.
        service.onSensorChanged(reading(change));
    }

    private android.hardware.SensorEvent reading(float x) {
        return SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f}).build();
    }

    @Test
    public void movingThePhoneSoundsTheChosenToneWithVibrationAndTorch() throws Exception {
        ServiceState.active = true;
        ServiceController<DontTouchService> controller = start();
        DontTouchService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Protection Activated", notification.extras.getString(Notification.EXTRA_TITLE));
        // The foreground notification must carry this title and channel "2".
        assertEquals("2", notification.getChannelId());
        assertEquals(R.raw.word, shadowOf(DontTouchService.mediaPlayer).getSourceResId());

        // 0.5 leaves the player silent and 3 starts it, so the trigger threshold lies between
        // these two changes.
        move(service, 0.5f);
        assertFalse(DontTouchService.mediaPlayer.isPlaying());
        move(service, 3f);
        assertTrue(DontTouchService.mediaPlayer.isPlaying());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // The ring volume drops back to 1 so the later assert proves the service raises it again.
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        Thread.sleep(150);
        // Timed so the assert below can tell whether the reading blocked on the torch.
        long moved = System.nanoTime();
        service.onSensorChanged(reading(-10f));
        // The alarm sounds again but starts no second torch chain, whose first round takes 300 ms.
        assertTrue(System.nanoTime() - moved < 250_000_000L);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));

        // Destroy must null the player, clear running, unregister the sensor listener, every
        // receiver and the settings observer, and stop vibration.
        controller.destroy();
        assertNull(DontTouchService.mediaPlayer);
        assertFalse(DontTouchService.running);
        assertFalse(shadowOf(sensors).hasListener(service));
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void inABatteryModeMotionDoesNotSound() throws Exception {
        // With full-charge mode armed, a change of 3 still leaves the prepared player silent.
        ServiceState.fullChargeActive = true;
        DontTouchService service = start().get();
        move(service, 3f);
        assertFalse(DontTouchService.mediaPlayer.isPlaying());
    }

    @Test
    public void aCustomToneThatFailsFallsBackToTheBundledOne() throws Exception {
        // Tone choice "2" points at a stored URI that fails to open, so the service falls back to
        // R.raw.word and still plays.
        prefs().edit().putString(app.getString(R.string.Default_tone), "2").putString("by_default", goneTone().toString()).commit();
        ServiceState.active = true;
        ServiceController<DontTouchService> controller = start();
        move(controller.get(), 3f);
        assertEquals(R.raw.word, shadowOf(DontTouchService.mediaPlayer).getSourceResId());
        assertTrue(DontTouchService.mediaPlayer.isPlaying());
        controller.destroy();
    }

    @Test
    public void aBatteryAlarmThatHasRungBlocksNoLaterAlarm() throws Exception {
        Intent ring = new Intent("startforeground_Action");
        ServiceController<AlarmService> battery = Robolectric.buildService(AlarmService.class, ring).create().startCommand(0, 1);
        assertTrue(AlarmService.alarmActive);
        // The stop intent clears alarmActive before the service is destroyed; the later start
        // proves that neither a past ring nor the motion alarm keeps it from being set again.
        battery.withIntent(new Intent("stopforeground_Action")).startCommand(0, 2).destroy();
        assertFalse(AlarmService.alarmActive);

        ServiceState.active = true;
        ServiceController<DontTouchService> motion = start();
        move(motion.get(), 3f);
        assertTrue(DontTouchService.mediaPlayer.isPlaying());
        motion.destroy();

        Robolectric.buildService(AlarmService.class, ring).create().startCommand(0, 1);
        assertTrue(AlarmService.alarmActive);
    }

    @Test
    public void theVolumeObserverPutsTheAlarmVolumeBackWhileItSounds() {
        // The service is started without arming motion. With music active, a settings change
        // notification plus an idle brings the alarm stream back from 0 to its maximum.
        start();
        shadowOf(audio).setIsMusicActive(true);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle(10);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }
}
