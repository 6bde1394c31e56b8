/*
 * Runs as a started service that plays a looping alarm tone, optionally with vibration and a
 * flashing torch, and holds a foreground notification while it runs. A "startforeground_Action"
 * intent picks the tone from ServicePrefs: either a bundled raw resource, or a stored URI that
 * falls back to the bundled tone. It records the battery-full alarm as active and starts playback
 * only if neither this alarm nor the DontTouchService player is sounding. A
 * "stopforeground_Action" intent removes the notification and stops the service. onDestroy then
 * stops sound and vibration, releases the player and clears alarmActive.
 */
package com.ixnetro.donttouchmyphone.batteryfullalarm.Services;

import androidx.core.app.NotificationCompat;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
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
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import constants.PrefKeys;

import prefs.ServicePrefs;

import com.ixnetro.donttouchmyphone.MainActivity;
import com.ixnetro.donttouchmyphone.R;
import com.ixnetro.donttouchmyphone.services.DontTouchService;

@SuppressLint("ParcelCreator")
public class AlarmService extends Service{


    Context context;
    int toneType;

    MediaPlayer mediaPlayer = null;
    /**
     * These flags are static, so they are shared with any other code that reads them. alarmActive
     * blocks a second start while it is set; onDestroy clears it.
     */
    public  static boolean alarmActive = false;
    public static boolean alarmStarted = false;

    /**
     * Indexed by settings.getToneNumber() - 1, so tone numbers 1 to 3 map to these three resources
     * and any other value throws ArrayIndexOutOfBoundsException.
     */
    int [] toneResIds = new int[]{R.raw.iphone, R.raw.simple_alarm, R.raw.emergency};

    Vibrator vibrator;

    ServicePrefs settings;
    //to Vibrate the phone
    private void startVibration(){
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The first element is an initial delay, and the rest alternate vibrate and pause in
        // milliseconds: wait 100, vibrate 200, pause 300, vibrate 400. Repeat index 0 loops the
        // whole pattern until cancel() in onDestroy.
        long[] mVibratePattern = new long[]{100, 200, 300, 400};
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            vibrator.vibrate(VibrationEffect.createWaveform(mVibratePattern,0));
        }
        else{
            vibrator.vibrate(mVibratePattern, 0);
        }
    }

    //to flash torch at same time when music starts
    private void flashTorch(){
        CameraManager manager;
        // Each character picks one 50 ms step: '0' turns the torch on and the other two turn it
        // off, so one round lights the torch for about 50 ms and keeps it dark for about 100 ms.
        // The first round runs on the calling thread and blocks it for about 150 ms.
        String flashSteps = "012";
        manager=(CameraManager)getSystemService(Context.CAMERA_SERVICE);
        for(int i=0;i<3;i++) {

            if(flashSteps.charAt(i) == '0') {
                try {
                    manager.setTorchMode(manager.getCameraIdList()[0], true);
                }catch (Exception e){

                }
            } else {
                try {
                    manager.setTorchMode(manager.getCameraIdList()[0], false);
                }catch (Exception e){
                    // Later rounds run on worker threads, so the toast is shown from the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this,"Flashing Not Supported",Toast.LENGTH_SHORT).show());
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        //the torch will be called again until the alarm is stopped
        new Thread(new Runnable() {
            // Each round spawns a new thread that runs the next round, so flashing carries on from
            // thread to thread until onDestroy sets mediaPlayer to null. That null check is the
            // only condition that ends the loop.
            @Override
            public void run() {
                //if alarm is not yet finished then call the torch function again
                if (mediaPlayer!=null){
                flashTorch();}
            }
        }).start();
    }

    public  AlarmService() {
    }


    private void startForegroundNotification() {
        // The same ID 108 is used on every path, so repeated start actions replace one
        // notification rather than posting more.
        int NOTIFICATION_ID = 108;
        // Building a Notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Building a Notifications For latest Android Versions
            String CHANNEL_ID = "2";
            CharSequence name = "Phone Protected";

            Notification notification =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_round_security_24)
                    .setNumber(1)
                    .setGroup("My group")
                    .setGroupSummary(false)
                    .setColor(Color.WHITE)
                    .setContentTitle("Protection Activated")
                    .setContentText("Tap to stop the service")
                    .setContentIntent(PendingIntent.getActivity(this,
                            0, new Intent(this, MainActivity.class)
                            , PendingIntent.FLAG_IMMUTABLE))
                    .build();


            // The notification is built before its channel exists but is only posted by
            // startForeground afterwards. Creating a channel whose ID already exists does not
            // fail, so this can run on every start action.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("descp");

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);

            // For Android 11 and above
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        }else{
            // For all Android versions below Android 8
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "2")
                    .setSmallIcon(R.drawable.ic_round_security_24)
                    .setContentTitle("Protection Activated")
                    .setContentText("Tap to stop the service")
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),PendingIntent.FLAG_IMMUTABLE))
                    .build());

        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = ServicePrefs.getInstance(this);
        // This player is never started. The first start action releases it before choosing a tone.
        mediaPlayer = new MediaPlayer();
        context = this;
    }


    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops, then releases, then nulls the field; the null is what ends the torch loop.
        // Clearing alarmActive lets the next start action play again.
        if(mediaPlayer!=null) mediaPlayer.stop();
        if(vibrator!=null)vibrator.cancel();
        if(mediaPlayer!=null) mediaPlayer.release();
        mediaPlayer = null;
        alarmActive = false;

    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent and so no action.
        if (intent == null) return START_STICKY;

        if (intent.getAction().equals("startforeground_Action")) {
            // A start while the alarm sounds keeps the playing player; any other earlier player
            // (such as the one from onCreate) is released before it is replaced.
            if (alarmActive) return START_STICKY;
            if (mediaPlayer != null) mediaPlayer.release();

            // Example: a stored tone type of "2" with "by_default" equal to "0" is changed to 1,
            // so the bundled tone from getToneNumber() plays instead of a custom URI.
            toneType =  Integer.parseInt(settings.getToneType());

            if(settings.getString("by_default").equals("0") && toneType == 2){
                toneType =1;
            }

                if (toneType == 1) {
                    mediaPlayer = MediaPlayer.create(this, toneResIds[settings.getToneNumber() - 1]);
                } else if (toneType == 2) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        Log.e("music", "default uri: " + RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());

                        // The custom tone goes to the ring stream, whose volume is raised below.
                        // The bundled tones from MediaPlayer.create are given no stream here.
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

                        Uri myUri = Uri.parse(settings.getString("by_default"));
                        Log.e("music", "custom uri: " + myUri.toString());

                        mediaPlayer.setDataSource(this, myUri);
                        mediaPlayer.prepare();


                    } catch (Exception e) {
                        // Any failure while setting or preparing the URI releases and nulls the
                        // player, so the check below falls back to the bundled tone.
                        Log.e("music", "Exception: " + e.getMessage());
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }

                // MediaPlayer.create returns null on failure, so mediaPlayer can still be null
                // after this; the playback check below tests for that.
                if(mediaPlayer == null){
                    mediaPlayer = MediaPlayer.create(this, toneResIds[settings.getToneNumber() - 1]);
                }

                // Recorded even when the check below does not start playback.
                settings.setActiveAlarm(PrefKeys.BATTERY_FULL_ALARM);

            // The check below needs a player that is not already playing, no alarm already active
            // here, and a DontTouchService player that is absent or silent. If the check fails,
            // nothing sounds, but the foreground notification is still started.
            Log.e("music","ALARM SERVICE playing Check failed");

            //this if condition is for alarm would not play while other Notification is already playing
            if (mediaPlayer!=null && !mediaPlayer.isPlaying() && !alarmActive
                    && (DontTouchService.mediaPlayer == null || !DontTouchService.mediaPlayer.isPlaying())) {
                Log.e("music","ALARM SERVICE playing Check passed");

                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

                // raise the ring volume to its maximum unless Do Not Disturb is on
                int setting = 0;
                try {
                    setting = Settings.Global.getInt(context.getContentResolver(), "zen_mode");
                } catch (Settings.SettingNotFoundException e) {
                }
                // A zen_mode value of 0 means interruptions are not filtered. If the setting
                // cannot be read, the default 0 also lets the ring volume be raised to its stream
                // maximum, with no UI flag.
                if (setting==0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING),0);
                }

                mediaPlayer.start();
                if(settings.isVibrationEnabled()){
                    startVibration();
                }
                if(settings.isFlashEnabled()){
                    flashTorch();
                }
                // Looping is set after start(), and playback continues until onDestroy stops it.
                mediaPlayer.setLooping(true);
                alarmActive = true;
                alarmStarted = true;
            }

            Log.e("music","Alarm Service Started in foreground");

            // This runs on every start action that gets here, even when the alarm was not started
            // above.
            startForegroundNotification();
        }
            else if (intent.getAction().equals("stopforeground_Action")){
                Log.e("music"," alarm foreground Stop Called");
                // Passing true also removes the notification. stopSelf then ends the service,
                // which leads to onDestroy, and stopService is called with the received intent as
                // well.
                stopForeground(true);
               stopSelf();
               stopService(intent);
         }

        // Every path returns START_STICKY. After the process is killed, the system may recreate
        // the service and call this with a null intent, which the first check returns from.
        return START_STICKY;
    }
}
