/*
 * Runs as a foreground service that raises an alarm when the phone moves. onCreate prepares the
 * alarm player from preferences (a bundled sound or a chosen URI) and registers an accelerometer
 * listener and a volume observer. onSensorChanged measures how fast the summed acceleration
 * changes and calls triggerAlarm, which raises volumes, plays the sound, vibrates and starts a
 * chain of torch flashes. onStartCommand starts or stops the foreground state and the battery
 * receiver, and onDestroy undoes all of it. The static mediaPlayer is shared state: the torch
 * chain keeps running only while it is non-null.
 */
package com.ixnetro.donttouchmyphone.services;

import androidx.core.app.NotificationCompat;

import state.ServiceState;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import prefs.ServicePrefs;

import com.ixnetro.donttouchmyphone.MainActivity;
import com.ixnetro.donttouchmyphone.R;
import com.ixnetro.donttouchmyphone.batteryfullalarm.Services.AlarmService;


import helpers.VolumeObserver;

import receivers.BatteryReceiver;

import java.util.EventListener;

public class DontTouchService extends Service implements SensorEventListener {

    private Sensor accelerometer;
    float acceleration;
    private SensorManager sensorManager;

    /**
     * Axis values from the previous measured sample. They start at 0, but the first measured
     * sample divides by the time since lastShakeMillis, which is still 0, so the result is near
     * zero and cannot set off the alarm.
     */
    float lastX;
    float lastY;
    float lastZ;


    Vibrator vibrator;


    ServicePrefs settings;

    public BatteryReceiver receiver;
    VolumeObserver volumeObserver;
    /**
     * Counts every sensor reading. Readings are measured only once three have arrived, and
     * onCreate and onStartCommand reset the count to 0.
     */
    int sampleCount = 0;

    /**
     * Playback starts only when this is true.
     */
    boolean prepared;
    /** Set by the first alarm: one torch chain runs per service, however often the phone moves. */
    boolean flashing;
    int fallbackMode = 1;

    public static MediaPlayer mediaPlayer;

    /**
     * 1 plays a bundled sound from soundIds, and 2 plays the URI stored under "by_default".
     */
    int alarmMode;

    /**
     * Set while the service is started in the foreground and cleared in onDestroy.
     */
    public static boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        sampleCount = 0;

        volumeObserver = new VolumeObserver(this, new Handler());
        // Register observer
        this.getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, volumeObserver);
        settings = ServicePrefs.getInstance(this);
        // The stored tone type must parse as an integer, or onCreate throws NumberFormatException.
        alarmMode = Integer.parseInt(settings.getToneType());
        // Without a chosen sound the custom mode falls back to the bundled sounds
        if (settings.getString("by_default").equals("0") && alarmMode == 2) {
            alarmMode = fallbackMode;
        }


        if (alarmMode == 1) {
            // Tone numbers start at 1: tone 2 maps to index 1, R.raw.bark. A number outside 1..3
            // throws. soundIds is declared below but is filled by its initializer before onCreate
            // runs.
            mediaPlayer = MediaPlayer.create(
                    this, soundIds[settings.getToneNumber() - 1]);
            prepared = true;

        } else if (alarmMode == 2) {
            mediaPlayer = new MediaPlayer();
            try {
                RingtoneManager.getDefaultUri(
                        RingtoneManager.TYPE_ALARM
                );
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                Uri alarmUri = Uri.parse(settings.getString("by_default"));

                mediaPlayer.setDataSource(this, alarmUri);
                // prepare() runs synchronously, so a URI that cannot be read or decoded throws
                // here and lands in the catch block.
                mediaPlayer.prepare();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Use the media player
                        prepared = true;
                        mediaPlayer.setLooping(true);
                    }
                });
            } catch (Exception e) {
                // A tone that cannot be played falls back to the bundled sounds.
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, soundIds[settings.getToneNumber() - 1]);
                prepared = true;
            }
        }


        // SensorManager object

        //Instantiate acceleration sensors
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        //Register the acceleration sensor
        sensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_UI);

    }

    /**
     * Bundled alarm sounds, indexed by tone number minus one.
     */
    int[] soundIds = {R.raw.record, R.raw.bark, R.raw.word};


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Time of the last measured sample. It is reset to 0 in onDestroy.
     */
    private long lastShakeMillis = 0L;

    //The onSensorChanged () method is called by the sensor manager when sensor values change.

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (sampleCount >= 3) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            Log.d("aaa", String.valueOf(x));

            long curTime = System.currentTimeMillis();
            long previousMillis = lastShakeMillis;
            // Readings less than 100 ms after the last measured one are skipped and update neither
            // the time nor lastX/lastY/lastZ.
            if (curTime - previousMillis > 100) {
                // The change in acceleration is calculated.
                lastShakeMillis = curTime;
                // The change in x+y+z per millisecond, times 10000. Example: a sum that moves from
                // 9.8 to 11.3 over 150 ms gives 1.5/150*10000 = 100, which is not above 100. A
                // change of 2.0 over the same time gives about 133 and sets off the alarm.
                acceleration =
                        Math.abs(x + y + z - lastX - lastY - lastZ) / (curTime - previousMillis) * 10000;
                Log.d("nnnkkll", String.valueOf(acceleration));
                // A change in acceleration greater than 100 triggers the alarm.
                if (acceleration > 100) {
                    triggerAlarm();
                    acceleration = 0f;
                }
                lastX = x;
                lastY = y;
                lastZ = z;
            }
        }
        sampleCount += 1;

    }

    private void triggerAlarm() {

        // Fires only when a player exists, no alarm from AlarmService is active and
        // ServiceState.active is set.
        if (mediaPlayer != null && !AlarmService.alarmActive && ServiceState.active) {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            try {
                // The three streams are raised to their maximum only when the "zen_mode" global
                // setting reads 0. If the setting is absent, the exception skips the raise but the
                // alarm still plays.
                int mode = Settings.Global.getInt(getContentResolver(), "zen_mode");

                if (mode == 0) {

                    // Flag 0 changes the volume without showing any volume UI.
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_RING,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_RING),
                            0
                    );
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_ALARM,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                            0
                    );
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                            0
                    );
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            } finally {

            }
            if (prepared) {
                mediaPlayer.start();
            }
            if (settings.isVibrationEnabled()) {
                vibrate();
            }
            if (settings.isFlashEnabled() && !flashing) {
                flashing = true;
                flashTorch();
            }
        }
    }

    private void vibrate() {

        // Kept in a field so that onDestroy can cancel the repeating pattern.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Waveform timings alternate off and on from the start: wait 100 ms, vibrate 200, wait
        // 300, vibrate 400. Each cycle lasts 1000 ms.
        long[] pattern = {100, 200, 300, 400};

        // Repeat index 0 keeps the pattern running until the vibrator is cancelled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createWaveform(pattern, 0);
            vibrator.vibrate(effect);
        } else {
            //deprecated in API 26
            vibrator.vibrate(pattern, 0);
        }
    }


    private void flashTorch() {
        CameraManager torchCameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);

        // '0' turns the torch on and '1' turns it off, giving three blinks over six 50 ms steps
        // (about 300 ms). Errors from the camera, such as a device without a torch, are swallowed
        // so the loop continues.
        String sequence = "010101";
        for (int i = 0; i < 6; i++) {
            char c = sequence.charAt(i);
            try {
                if (c == '0') {
                    torchCameraManager.setTorchMode(torchCameraManager.getCameraIdList()[0], true);
                } else {
                    torchCameraManager.setTorchMode(torchCameraManager.getCameraIdList()[0], false);
                }
            } catch (Exception e) {

            }
            try {
                // Blocks the calling thread for each step. The first round runs on the thread that
                // called triggerAlarm, and each later round runs on its own new thread.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // Keep flashing while the alarm player exists
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    flashTorch();
                }
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Resetting the count makes the first three readings after each start be skipped again.
        sampleCount = 0;
        if ("startforeground_Action".equals(intent.getAction())) {
            // A repeated start replaces the receiver, so the earlier one is unregistered first.
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            receiver = new BatteryReceiver(new EventListener() {
            });
            DontTouchService.running = true;
            // Registers the receiver for battery-changed broadcasts, paired with the unregister in
            // onDestroy or on the next start.
            registerReceiver(receiver, batteryFilter);
            startForegroundNotification();
        } else if (intent.getAction().equals("stopforeground_Action")) {

            stopForeground(true);
            stopSelf();
        }

        // Once killed, the system does not recreate the service until a new start request arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * Created at construction, so it is ready before the first onStartCommand.
     */
    private IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vibrator != null) {
            vibrator.cancel();
        }

        acceleration = 0f;
        // Removes the observer that onCreate registered on the application's content resolver.
        this.getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);


        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        sensorManager.unregisterListener(this);
        mediaPlayer.release();
        // Clearing the shared player ends the torch chain, and triggerAlarm does nothing while it
        // is null.
        mediaPlayer = null;
        DontTouchService.running = false;
        lastShakeMillis = 0L;
        acceleration = 0f;
        stopForeground(true);
        stopSelf();

        Log.d("sssss", "Service stoped");
    }

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id "2" matches the channel created below. Creating the channel before
            // startForeground is the order that matters, not before the build.
            Notification notification = new NotificationCompat.Builder(this, "2")
                .setSmallIcon(R.drawable.ffg_logo_transparent)
                .setContentTitle("Protection Activated")
                .setContentText("Tap to stop the service")
                .setContentIntent(
                    PendingIntent.getActivity(
                        this,
                        0,
                        new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )
                .build();

            NotificationChannel channel = new NotificationChannel(
                "2",
                "Phone Protected",
                NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("You phone is now protected.");

            // A null sound together with low importance keeps the channel silent.
            channel.setSound(null, null);


            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and above, the service declares the media playback foreground type.
                // All branches use notification id 108, so a repeated start replaces the same
                // notification.
                startForeground(
                    108,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                );
            } else {
                startForeground(108, notification);
            }


        } else {
            // Below API 26 there are no channels, and NotificationCompat ignores the channel id.
            Notification notification = new NotificationCompat.Builder(this, "2")
                .setSmallIcon(R.drawable.ffg_logo_transparent)
                .setContentTitle("Protection Activated")
                .setContentText("Tap to stop the service")
                .setContentIntent(
                    PendingIntent.getActivity(
                        this,
                        0,
                        new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )
                .build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                    "2",
                    "Phone Protected",
                    NotificationManager.IMPORTANCE_LOW
                );
                channel.setDescription("Tap to stop the service");
                channel.setSound(null, null);
                NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);


            }

            startForeground(108, notification);
        }

    }
}
