/*
 * Runs the battery-full alarm as a started foreground service driven by two intent actions.
 * "startforeground_Action" picks a tone from prefs (a bundled raw tone or a stored custom URI,
 * falling back to bundled), and unless a player here or in DontTouchService is already playing,
 * raises ring volume to maximum and starts the looping tone plus optional vibration and torch
 * flashing, then shows the foreground notification. "stopforeground_Action" stops the service, and
 * onDestroy stops and releases the player and vibration. The static flags are shared with other
 * classes; onDestroy clears alarmPlaying but leaves alarmStarted set.
 */
package com.ixnetro.antitheftalarm.batteryfullalarm.Services;

import androidx.core.app.NotificationCompat;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.ixnetro.donttouchmyphone.MainActivity;
import com.ixnetro.antitheftalarm.services.DontTouchService;
import com.ixnetro.donttouchmyphone.R;

import constants.PrefKeys;
import prefs.ServicePrefs;

@SuppressLint("ParcelCreator")
public class AlarmService extends Service {

    MediaPlayer mediaPlayer = null;
    int alarmType;
    /**
     * Set once the alarm starts; nothing in this class resets it.
     */
    public static boolean alarmStarted = false;
    /**
     * True while this service's tone plays; a repeated start returns early while it is set, and
     * onDestroy clears it.
     */
    public static boolean alarmPlaying = false;
    ServicePrefs prefs;


    Vibrator vibrator;
    /**
     * Indexed by the 1-based tone number from prefs, so tone number 2 plays tone2; valid numbers
     * are 1 to 3.
     */
    int[] tones = {R.raw.tone1, R.raw.tone2, R.raw.tone3};

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        prefs = ServicePrefs.getInstance(this);
    }


    private void startVibration() {
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Off and on durations in milliseconds: wait 100, vibrate 200, wait 300, vibrate 400; both
        // branches repeat from index 0 until onDestroy cancels.
        long[] pattern = {100, 200, 300, 400};
        // Vibrate device on all versions of Android


        VibrationEffect effect;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //0 to repeat from the beginning of the pattern.
            int repeatIndex = 0;
            effect = VibrationEffect.createWaveform(pattern, repeatIndex);
            vibrator.vibrate(effect);
        } else {
            vibrator.vibrate(pattern, 0);
        }
    }


    private void flashTorch() {

        CameraManager camManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        }
        String cameraId = null;
        // Step '0' turns the torch on and every other step turns it off, each followed by a 50 ms
        // sleep, so one round is about 50 ms lit and 100 ms dark.
        String flashSteps = "012";
        for (int i = 0; i < flashSteps.length(); i++) {
            char c = flashSteps.charAt(i);


            try {
                if (c == '0') {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Always uses the first camera; below API 23 setTorchMode is not called,
                        // so no flash happens.
                        cameraId = camManager.getCameraIdList()[0];

                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        camManager.setTorchMode(cameraId, true);


                    }
                } else

                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cameraId = camManager.getCameraIdList()[0];
                    }


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        camManager.setTorchMode(cameraId, false);

                    }


                }

            } catch (Exception e) {
                // Later rounds run on worker threads, so the toast is shown from the main thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, "Flashing Not Supported", Toast.LENGTH_SHORT).show());
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        // Keep flashing while the alarm sound is active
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent and so no action.
        if (intent == null) return START_STICKY;
        if (intent.getAction().equals("startforeground_Action")) {
            // A start while the alarm sounds keeps the playing player.
            if (alarmPlaying) return START_STICKY;


            // The tone type is stored as a string; "2" selects the custom URI stored under
            // by_default.
            alarmType = Integer.parseInt(prefs.getToneType());


            // With "0" stored as by_default there is no URI to play, so type 2 is handled as type
            // 1.
            if (prefs.getString("by_default").equals("0") && alarmType == 2) {
                alarmType = 1;

            }


            if (alarmType == 1)
                mediaPlayer = MediaPlayer.create(this, tones[prefs.getToneNumber() - 1]);
            else if (alarmType == 2) {


                mediaPlayer = new MediaPlayer();
                try {
                    Log.e("music", "default uri: " + RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    Uri alarmTone = Uri.parse(prefs.getString("by_default"));
                    Log.e("music", "custom uri: " + alarmTone.toString());


                    mediaPlayer.setDataSource(this, alarmTone);
                    // Prepared synchronously; on any failure the player is released and nulled so
                    // the check below picks a bundled tone.
                    mediaPlayer.prepare();
                } catch (Exception e) {

                    Log.e("music", "Exception: " + e.getMessage());
                    mediaPlayer.release();
                    mediaPlayer = null;


                }

            }

            // Also catches a type other than 1 or 2 and a null from MediaPlayer.create, e.g. type
            // 3 plays the bundled tone.
            if (mediaPlayer == null) {

                mediaPlayer = MediaPlayer.create(this, tones[prefs.getToneNumber() - 1]);

            }

            // Recorded even when the playing check below skips the start.
            prefs.setActiveAlarm(PrefKeys.BATTERY_FULL_ALARM);

            Log.e("music", "ALARM SERVICE playing Check failed");
            // When any of these is true nothing starts, but the notification below is still shown.
            if (mediaPlayer.isPlaying() || alarmPlaying || (DontTouchService.mediaPlayer != null && DontTouchService.mediaPlayer.isPlaying())) {

            } else {
                Log.e("music", "ALARM SERVICE playing Check passed");

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Forces the ring stream to its maximum, the stream the custom-URI player is set
                // to use.
                audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);

                mediaPlayer.start();

                if (prefs.isVibrationEnabled()) {
                    startVibration();
                }
                if (prefs.isFlashEnabled()) {
                    flashTorch();
                }


                // Looping is set after start, so the tone repeats until the player is stopped in
                // onDestroy.
                mediaPlayer.setLooping(true);
                alarmPlaying = true;
                alarmStarted = true;

            }
            Log.e("music", "Alarm Service Started in foreground");
            showForegroundNotification();

        } else if (intent.getAction().equals("stopforeground_Action")) {
            Log.e("music", " alarm foreground Stop Called");

            // Removes the notification and ends the service, which leads to onDestroy stopping the
            // sound.
            stopForeground(true);
            stopSelf();
            AlarmService.this.stopService(intent);
        }

        return START_STICKY;


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped before release, and nulling it afterwards also ends the flashing
        // loop in flashTorch.
        if (mediaPlayer != null)
            mediaPlayer.stop();
        if (vibrator != null)
            vibrator.cancel();

        if (mediaPlayer != null) {


            mediaPlayer.release();
        }
        mediaPlayer = null;
        alarmPlaying = false;


    }


    private void showForegroundNotification() {

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above the notification needs a channel, so channel "2" is created
            // before startForeground posts it.
            notification = new NotificationCompat.Builder(AlarmService.this, "2")
                    .setSmallIcon(R.drawable.battry)

                    .setNumber(1)
                    .setGroup("My group")
                    .setGroupSummary(false)
                    .setColor(Color.WHITE)
                    .setContentTitle("Protection Activated")
                    .setContentText("Tap to stop the service")
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                    .build();


            NotificationChannel channel = new NotificationChannel("2", "Phone Protected", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("descp");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        } else {
            notification = new NotificationCompat.Builder(AlarmService.this, "2")
                    .setSmallIcon(R.drawable.battry)

                    .setContentTitle("Protection Activated")
                    .setContentText("Tap to stop the service")
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                    .build();

        }
        // Promotes the service to the foreground under notification id 108, and tapping the
        // notification opens MainActivity.
        startForeground(108, notification);
    }


}
