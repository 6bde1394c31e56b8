/*
 * Runs as a foreground service that watches the accelerometer and sounds an alarm when the phone
 * is moved. onCreate loads the preferences, builds the alarm player from a bundled or custom tone,
 * and registers a settings observer and the sensor listener. onStartCommand then either registers
 * a battery receiver and posts the persistent notification, or stops the service. Each sensor
 * reading goes through onSensorChanged, whose speed check calls triggerAlarm, which plays the
 * tone, vibrates and starts the torch chain as the preferences allow. The static mediaPlayer and
 * running fields are shared with other code, and onDestroy releases everything, nulling the player
 * so the torch chain ends.
 */
package com.ixnetro.antitheftalarm.services;

import androidx.core.app.NotificationCompat;

import prefs.ServicePrefs;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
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

import com.ixnetro.donttouchmyphone.MainActivity;
import com.ixnetro.antitheftalarm.batteryfullalarm.Services.AlarmService;
import com.ixnetro.donttouchmyphone.R;

import java.util.EventListener;

import helpers.VolumeObserver;
import receivers.BatteryReceiver;
import state.ServiceState;

/**
 * Implements SensorEventListener itself, so onCreate registers this instance with the sensor
 * manager and onDestroy unregisters it.
 */
public class DontTouchService extends Service implements SensorEventListener
{
    public BatteryReceiver receiver;
    private Sensor accelerometer;
    /**
     * Previous axis readings, all zero until the first compared reading stores real values.
     */
    float lastX, lastY, lastZ;
    /**
     * Kept so onDestroy can cancel the repeating vibration that startVibration starts.
     */
    Vibrator vibrator;

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Readings 0 to 2 are skipped and only the fourth onward is compared. onCreate and every
        // start command reset the count, which restarts this warm-up.
        // the first few readings are skipped
        if (this.sensorCount >= 3) {
            // Only the sum of the three axes is compared, so a move that raises one axis and
            // lowers another by the same amount goes unseen.
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            Log.d("aaa", String.valueOf(x));
            long currentTime = System.currentTimeMillis();
            long elapsed = currentTime - this.lastTime;
            // Readings within 100 ms of the last compared one are dropped without updating the
            // stored axes. In a fresh service lastTime is 0, so elapsed is the whole epoch time
            // and the speed is near zero: that reading only seeds lastX, lastY and lastZ.
            if (elapsed > 100)
            {
                this.lastTime = currentTime;
                // Change of the axis sum per millisecond, scaled by 10000. Example: the sum moving
                // by 3 over 200 ms gives 3 / 200 * 10000 = 150, above the threshold of 100; a
                // change of 2 over the same time gives exactly 100 and does not trigger.
                float speed = Math.abs(x + y + z - this.lastX - this.lastY - this.lastZ) / elapsed * 10000.0f;
                this.shake = speed;
                Log.d("nnnkkll", String.valueOf(speed));
                if (this.shake > 100.0f)
                {
                    triggerAlarm();
                    this.shake = 0.0f;
                }
                this.lastX = x;
                this.lastY = y;
                this.lastZ = z;
            }
        }
        // Counted for every reading, including those dropped by the 100 ms check.
        this.sensorCount++;
    }

    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.sensorCount = 0;
        // The action picks the branch; any other action only resets the warm-up count.
        if (intent.getAction().equals("startforeground_Action"))
        {
            // A repeated start replaces the receiver, so the earlier one is unregistered first.
            if (this.receiver != null)
                unregisterReceiver(this.receiver);
            // Built with an empty EventListener. ACTION_BATTERY_CHANGED is a sticky broadcast, so
            // registering delivers the current battery state at once and then each change.
            this.receiver = new BatteryReceiver(new EventListener() {

            });
            // Static flag that other code can read; onDestroy clears it.
            this.running = true;
            registerReceiver(this.receiver, this.batteryFilter);
            showForegroundNotification();
            Log.d("sssss", "Service Started");
        }
        else if (intent.getAction().equals("stopforeground_Action"))
        {
            // stopSelf leads to onDestroy, which does the actual cleanup.
            stopForeground(true);
            stopSelf();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    // Blinks the torch three times and repeats while the alarm player exists
    private void flashTorch() {
        CameraManager cameraManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        }
        // Walks "010101": each '0' turns the torch on and each '1' turns it off, with 50 ms after
        // every step, giving three blinks in about 300 ms on the calling thread. The first camera
        // id is used, and any camera error is swallowed so the loop continues.
        for (int i = 0; i < 6; i++) {
            char c = "010101".charAt(i);
            try {
                if (c == '0') {
                    String cameraId = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cameraId = cameraManager.getCameraIdList()[0];
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        cameraManager.setTorchMode(cameraId, true);
                } else {
                    String cameraId = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cameraId = cameraManager.getCameraIdList()[0];
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        cameraManager.setTorchMode(cameraId, false);
                }
            } catch (Exception ignored) {

            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Each pass ends by starting a new thread for the next pass, so only the first pass blocks
        // the caller; the chain stops once onDestroy sets the static mediaPlayer to null.
        new Thread(new Runnable() {
            @Override public void run() {
                if (mediaPlayer != null)
                    flashTorch();
            }
        }).start();
    }

    /**
     * Posts the notification that keeps the service in the foreground; tapping it opens
     * MainActivity.
     */
    private void showForegroundNotification() {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notification = new Notification.Builder(this, "2")
                    .setSmallIcon(R.drawable.buzzer_icon)
                    .setContentTitle("Protection Activated")
                    .setContentText("Tap to stop the service")
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                    .build();
            // The channel must exist before startForeground posts on it. The sound is cleared so
            // the persistent notice stays silent.
            NotificationChannel notificationChannel = new NotificationChannel("2", "Phone Protected", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("descp");
            notificationChannel.setSound(null, null);
            getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
            // From Android Q the microphone foreground type is passed and the method returns
            // early; O to P fall through to the plain startForeground call at the end.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(108, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
                return;
            }
        }
        else
        {
            // Before Android O the compat builder is used with the same text and tap intent.
            notification = new NotificationCompat.Builder(this, "2")
                    .setSmallIcon(R.drawable.buzzer_icon)
                    .setContentTitle("Protection Activated")
                    .setContentText("Tap to stop the service")
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0)).build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel mChannel = new NotificationChannel("2", "Phone Protected", NotificationManager.IMPORTANCE_LOW);
                mChannel.setDescription("Tap to stop the service");
                mChannel.setSound(null, null);
                ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
            }
        }
        startForeground(108, notification);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (this.vibrator != null)
        {
            this.vibrator.cancel();
        }
        this.shake = 0.0f;
        getApplicationContext().getContentResolver().unregisterContentObserver(this.contentObserver);
        if (receiver != null)
            unregisterReceiver(receiver);
        // Stops sensor callbacks, so no new alarm is raised during teardown.
        sensorManager.unregisterListener(this);
        mediaPlayer.release();
        // Nulling the shared player ends the flashTorch thread chain and makes any later
        // triggerAlarm call return at once.
        mediaPlayer = null;
        running = false;
        lastTime=0;
        shake=0;
        stopForeground(true);
        stopSelf();
        Log.d("sssss", "Service stoped");
    }
    private void triggerAlarm() {
        // Fires only while a player exists, AlarmService is not sounding its own alarm and
        // ServiceState.active is set; otherwise the movement is ignored.
        if (mediaPlayer != null && !AlarmService.alarmPlaying && ServiceState.active) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            try {
                // raise the volumes when Do Not Disturb is on
                if (Settings.Global.getInt(getContentResolver(), "zen_mode") != 0) {
                    // All three streams go to their maximum with flag 0, so no volume UI is shown;
                    // the earlier levels are not restored in this class.
                    audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                    audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                }
            }
            catch (Settings.SettingNotFoundException e) {
                // A missing zen_mode setting is only logged and the alarm still goes on.
                e.printStackTrace();
            }
            finally {

            }
            // A custom tone starts once its prepared callback has run; one that failed to
            // prepare was replaced by the bundled tone in onCreate.
            if (prepared) {
                mediaPlayer.start();
            }
            // Called on every trigger while the phone keeps moving, so the waveform is restarted
            // each time.
            if (prefs.isVibrationEnabled())
                startVibration();
            if (prefs.isFlashEnabled() && !flashing) {
                flashing = true;
                flashTorch();
            }
            return;
        }
    }
    private void startVibration()
    {
        this.vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // Waveform timings alternate off and on, starting with off: wait 100 ms, vibrate 200 ms,
        // wait 300 ms, vibrate 400 ms. Repeat index 0 loops the whole pattern until onDestroy
        // cancels it.
        long[] pattern = new long[] { 100L, 200L, 300L, 400L };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, 0);
            this.vibrator.vibrate(vibrationEffect);
        }
        else
        {
            this.vibrator.vibrate(pattern, 0);
        }
    }
    /**
     * Set true on the start action and false in onDestroy; static so other classes can check
     * whether protection runs.
     */
    public static boolean running = false;
    /**
     * Readings seen since creation or the last start command; the first three are skipped.
     */
    int sensorCount = 0;
    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.sensorCount = 0;
        // Watches Settings.System and all its descendants for the life of the service; onDestroy
        // unregisters it.
        this.contentObserver = new VolumeObserver(this, new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this.contentObserver);
        this.prefs = ServicePrefs.getInstance(this);
        // Tone type stored as a string: 1 selects a bundled tone and 2 a custom URI. A value that
        // is not an integer throws NumberFormatException here.
        this.alarmType = Integer.parseInt(this.prefs.getToneType());
        // fall back to the built-in tones when no custom ringtone is set
        if (this.prefs.getString("by_default").equals("0"))
        {
            if (this.alarmType == 2) {
                this.alarmType = 1;
            }
        }
        // Any type other than 1 or 2 creates no player here, so triggerAlarm does nothing while
        // mediaPlayer is null.
        if (this.alarmType == 1)
        {
            // Tone numbers start at 1, so number 2 picks index 1, tone2, and a number outside 1 to
            // 3 throws. MediaPlayer.create returns an already prepared player, so prepared is set
            // at once.
            mediaPlayer = MediaPlayer.create(this, this.tones[(this.prefs.getToneNumber() - 1)]);
            this.prepared = true;
        }
        else if (this.alarmType == 2)
        {
            mediaPlayer = new MediaPlayer();
            try
            {
                Log.e("My Service", "default uri: " + RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
                // The custom tone plays on the ring stream, which triggerAlarm can raise.
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                // For type 2 the by_default preference holds the tone URI itself.
                Uri localUri = Uri.parse(this.prefs.getString("by_default"));
                Log.e("My Service", "custom uri: " + localUri.toString());
                this.mediaPlayer.setDataSource(this, localUri);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer player)
                    {
                        prepared = true;
                        mediaPlayer.setLooping(true);
                    }
                });
            }
            catch (Exception exception)
            {
                Log.e("My service", "Exception: " + exception.getMessage());
                // On failure the player is released and the bundled tone takes its place.
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, this.tones[(this.prefs.getToneNumber() - 1)]);
                this.prepared = true;
            }
        }
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // SENSOR_DELAY_UI sets the delivery rate; onSensorChanged further thins readings to at
        // most one per 100 ms.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }
    private SensorManager sensorManager;
    /**
     * Time of the last compared reading; 0 until the first one.
     */
    private long lastTime = 0;
    float shake;
    int alarmType;
    boolean prepared;
    // Set by the first alarm: one torch chain runs per service, however often the phone moves.
    boolean flashing;
    /**
     * Bundled tones, indexed by tone number minus one.
     */
    int[] tones = { R.raw.tone1, R.raw.tone2, R.raw.tone3 };
    ServicePrefs prefs;
    VolumeObserver contentObserver;
    /**
     * Static and shared: it gates triggerAlarm and the torch chain, and onDestroy releases and
     * nulls it.
     */
    public static MediaPlayer mediaPlayer;

    /**
     * Filter for the sticky battery broadcast that the receiver listens to.
     */
    private IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
}
