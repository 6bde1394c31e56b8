/*
 * Shows one toggle image that starts and stops DontTouchService and AlarmService and switches the
 * screen between a default and an active look. The state lives in process-wide static flags:
 * ServiceState.fullChargeActive, unplugActive and protectionActive, plus DontTouchService.running,
 * which this class sets itself rather than reading from the service. A click works through three
 * branches in a fixed order, each either applying the active theme or closing a service.
 * Deactivation may first need a PIN from PinViewActivity, and onActivityResult finishes the stop
 * for request 123.
 */
package com.ixnetro.donttouchmyphone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixnetro.donttouchmyphone.batteryfullalarm.Services.AlarmService;
import com.ixnetro.donttouchmyphone.services.DontTouchService;

import constants.PrefKeys;

import prefs.ServicePrefs;

import state.ServiceState;

public class ActivatorActivity extends AppCompatActivity {
    ServicePrefs unplugPrefs;
    ServicePrefs backupPrefs;
    /**
     * Used both to start and to stop DontTouchService; its action is set again before each use,
     * because the same Intent object is shared.
     */
    Intent foregroundIntent;
    ImageView toggleButton;
    RelativeLayout rootLayout;
    /**
     * Always carries "startforeground_Action" and is used both to start AlarmService and to stop
     * it.
     */
    Intent alarmIntent;

    /**
     * running is cleared here, right after stopService, without waiting for the service, and the
     * default look is restored.
     */
    private void stopDontTouchService() {
        foregroundIntent.setAction("stopforeground_Action");
        stopService(foregroundIntent);
        DontTouchService.running = false;
        loadBackgroundImage();
    }

    private void toggleProtection() {
        if (!DontTouchService.running) {
            activate();
        } else {
            deactivate();
        }
    }

    private void stopServiceForAlarm() {
        ServiceState.fullChargeActive = false;
        Toast.makeText(this, "sevice close for Alarm", Toast.LENGTH_SHORT).show();
        stopService(alarmIntent);
        stopService(new Intent(ActivatorActivity.this, AlarmService.class));
        loadBackgroundImage();
    }

    /**
     * Unlike the alarm path, this also writes false under PrefKeys.unplugKey through unplugPrefs,
     * so the off state is stored as well as held in memory.
     */
    private void stopServiceForUnplug() {
        ServiceState.unplugActive = false;
        unplugPrefs.putBoolean(PrefKeys.unplugKey, false);
        Toast.makeText(this, "sevice close for unplug", Toast.LENGTH_SHORT).show();
        loadBackgroundImage();
        stopService(new Intent(ActivatorActivity.this, AlarmService.class));
    }

    /**
     * Glide delivers the drawable later, so the black system bars apply at once while the
     * background changes only when the resource is ready.
     */
    private void loadBackgroundImage() {
        Glide.with(this)
                .load(R.drawable.background)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(
                            @NonNull Drawable resource,
                            @Nullable Transition<? super Drawable> transition) {
                        rootLayout.setBackground(resource);
                    }
                });

        applyDefaultSystemBars();
    }

    /**
     * The active background is set synchronously, unlike the default one loaded through Glide.
     * A click can reach this twice (a mode branch, then the protectionActive branch), so it only
     * starts the service when it is not running: one click toggles the service once.
     */
    private void setActiveTheme() {
        rootLayout.setBackground(
                getResources().getDrawable(R.drawable.background_active));

        applyActiveSystemBars();

        if (!DontTouchService.running) {
            toggleProtection();
        }
    }

    /**
     * Reads the boolean stored under the R.string.key_switch_cycle key in the default
     * SharedPreferences, giving false when nothing is stored.
     */
    private boolean readPinPreference() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        return preferences.getBoolean(
                getString(R.string.key_switch_cycle), false);
    }


    private boolean isPinRequired() {
        return readPinPreference();
    }


    /**
     * With a PIN required, this only launches PinViewActivity and returns; the service keeps
     * running until onActivityResult sees request 123 with RESULT_OK. No toast is shown on that
     * path, and a cancelled PIN leaves the service running.
     */
    private void deactivate() {
        if (isPinRequired()) {
            startActivityForResult(
                    new Intent(this, PinViewActivity.class).setAction("pin_verify"),
                    123);
            return;
        }

        Toast.makeText(
                this,
                "Great Job! Deactivated",
                Toast.LENGTH_LONG).show();

        stopDontTouchService();
    }

    /**
     * running is set as soon as startService returns, before the service has actually started.
     */
    private void activate() {
        foregroundIntent.setAction("startforeground_Action");

        startService(foregroundIntent);

        DontTouchService.running = true;
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_activator);
        rootLayout = findViewById(R.id.main);
        // Pads the root layout by the system bar insets so that, with edge-to-edge on, content
        // does not sit under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        foregroundIntent = new Intent(this, DontTouchService.class);
        alarmIntent = new Intent(this, AlarmService.class).setAction("startforeground_Action");



        // Same load as loadBackgroundImage, but the system bar colours are left unchanged here.
        Glide.with(this)
                .load(R.drawable.background)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        rootLayout.setBackground(resource);
                    }
                });




        unplugPrefs = ServicePrefs.getInstance(this);

        toggleButton = findViewById(R.id.switchProtection);
        backupPrefs = ServicePrefs.getInstance(this);
        // With all flags false: the alarm and unplug branches stop AlarmService, then deactivate
        // runs and protectionActive becomes true. On the next click, setActiveTheme starts
        // DontTouchService and protectionActive goes back to false, so successive clicks
        // alternate.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServiceState.fullChargeActive) {
                    runActivatedState(ActivatorActivity.this);
                    showToastAndStart("Service Full Charge");
                } else {
                    runAlarmClose(ActivatorActivity.this);
                }

                if (ServiceState.unplugActive) {
                    runActivatedState(ActivatorActivity.this);
                    showToastAndStart("Service Unplug");
                    // Cleared after one start, so the next click takes the unplug-close branch;
                    // fullChargeActive is not cleared in this handler.
                    ServiceState.unplugActive = false;
                } else {
                    runUnplugClose(ActivatorActivity.this);
                }

                if (ServiceState.protectionActive) {
                    runActivatedState(ActivatorActivity.this);
                    ServiceState.protectionActive = false;
                } else {
                    runDeactivate(ActivatorActivity.this);
                    ServiceState.protectionActive = true;
                }
            }
        });
    }

    /**
     * Request 123 is the PIN check of deactivate(): the right PIN stops the service.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            stopDontTouchService();
        }
    }

    static void runAlarmClose(ActivatorActivity activity) {
        activity.stopServiceForAlarm();
    }

    static void runUnplugClose(ActivatorActivity activity) {
        activity.stopServiceForUnplug();
    }

    static void runActivatedState(ActivatorActivity activity) {
        activity.setActiveTheme();
    }

    static void runDeactivate(ActivatorActivity activity) {
        activity.deactivate();
    }


    // Common method to apply system bar colors
    public void applyDefaultSystemBars() {
        android.view.Window window = getWindow();
        // setStatusBarColor and setNavigationBarColor only take effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared, hence these
        // two flag changes first.
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        window.setNavigationBarColor(getResources().getColor(R.color.black));
    }

    // Common method to apply system bar colors for active state
    public void applyActiveSystemBars() {
        android.view.Window window = getWindow();
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
        window.setNavigationBarColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * alarmIntent carries "startforeground_Action", so every call starts AlarmService with that
     * action.
     */
    public void showToastAndStart(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        startService(alarmIntent);
    }
}
