/*
 * Shows one full-screen button that starts the DontTouchService guard or asks to stop it, and
 * starts or stops AlarmService depending on the static ServiceState flags. While idle the screen
 * shows the start drawable with green system bars; while active it shows the stop drawable with
 * red ones. onCreate builds the two service intents and wires the button. Each click runs the
 * full-charge, unplug and protection checks in turn, and these call showStartState or
 * showStopState and the service helpers. The static DontTouchService.running flag is written here
 * right after each start or stop call, and toggleService and showStopState read it to choose a
 * direction. Stopping can first pass through PinViewActivity, whose answer comes back through
 * onActivityResult.
 */
package com.ixnetro.antitheftalarm;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.ixnetro.antitheftalarm.batteryfullalarm.Services.AlarmService;
import com.ixnetro.antitheftalarm.services.DontTouchService;
import com.ixnetro.donttouchmyphone.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import constants.PrefKeys;
import prefs.ServicePrefs;
import state.ServiceState;

public class ActivatorActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used only by stopUnplugService, which stores unplugKey as false.
     */
    ServicePrefs preferenceHelper;
    /**
     * One intent is reused for both starting and stopping the guard, so its action is whatever the
     * last start or stop call set.
     */
    Intent serviceIntent;
    /**
     * Carries the startforeground_Action action, set once in onCreate, and is used both to start
     * the alarm and to stop it.
     */
    Intent alarmIntent;

    ImageView activateButton;
    /**
     * Root view whose background switches between the start and stop drawables; it must be
     * assigned before any Glide callback can run.
     */
    RelativeLayout parentLayout;

    /**
     * Chooses the direction from the static DontTouchService.running flag. When the guard is
     * active this only requests deactivation, which may go through the PIN screen first.
     */
    private void toggleService() {
        if (!DontTouchService.running) {
            startForegroundService();
        } else {
            requestDeactivation();
        }
    }

    private void stopAlarmService() {
        // Once cleared, every later click takes this stop branch again until other code sets the
        // flag back to true.
        ServiceState.fullChargeActive = false;
        Toast.makeText(ActivatorActivity.this, "sevice close for Alarm", Toast.LENGTH_SHORT).show();
        stopService(alarmIntent);

        // Both this call and the one above name AlarmService.
        stopService(new Intent(this, AlarmService.class));
        showStartState();

    }

    private void stopUnplugService() {
        ServiceState.unplugActive = false;
        Toast.makeText(ActivatorActivity.this, "sevice close for unplug", Toast.LENGTH_SHORT).show();
        // Writes the off state to preferences as well as clearing the static flag.
        preferenceHelper.putBoolean(PrefKeys.unplugKey, false);
        showStartState();
        stopService(new Intent(this, AlarmService.class));
    }

    private void showStartState() {
        // The load is asynchronous, so the green background can arrive after this method has
        // returned, and after a synchronous showStopState in the same click.
        Glide.with(this).load(R.drawable.start)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // View.setBackground exists from API 16; on older devices the background
                        // is left as it was.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            parentLayout.setBackground(resource);
                        }
                    }
                });
        // Status and navigation bar colours can only be set from API 21, so older devices keep
        // their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyGreenTheme();
        }
    }

    /**
     * This is not only visual: after switching to the red look it also calls toggleService, which
     * starts the guard when it is not running. A click can reach this twice, so the guard is
     * toggled once per click.
     */
    private void showStopState() {
        // Unlike showStartState, this sets the drawable synchronously, so the red background
        // appears at once.
        parentLayout.setBackground(getResources().getDrawable(R.drawable.ic_stop));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyRedTheme();
        }
        if (!DontTouchService.running)
            toggleService();
    }

    private boolean isPinVerificationEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ActivatorActivity.this);
        return preferences.getBoolean(getString(R.string.key_pin_verification), false);
    }

    private boolean isPinRequired() {
        // Reads the preference directly; a key that was never saved counts as false, and the guard
        // then stops without a PIN.
        if (isPinVerificationEnabled())
            return true;
        else
            return false;
    }

    private void requestDeactivation() {
        if (isPinRequired()) {
            // The request code 123 must match the check in onActivityResult, or a correct PIN
            // would not stop the guard.
            Intent pinDialogIntent = new Intent(ActivatorActivity.this, PinViewActivity.class).setAction("pin_verify");
            startActivityForResult(pinDialogIntent, 123);
        } else {
            //when pin verification is not active
            Toast.makeText(ActivatorActivity.this, "Great Job! Deactivated", Toast.LENGTH_LONG).show();
            stopForegroundService();
        }
    }

    private void startForegroundService() {
        serviceIntent.setAction("startforeground_Action");
        startService(serviceIntent);
        // The flag turns true straight after the start request. For example, a second toggle right
        // after the first goes to requestDeactivation even if the service has not started yet.
        DontTouchService.running = true;
    }

    private void stopForegroundService() {
        serviceIntent.setAction("stopforeground_Action");
        stopService(serviceIntent);
        // Clears the flag and repaints the screen green, so both deactivation paths end in the
        // idle look.
        DontTouchService.running = false;
        showStartState();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyGreenTheme() {
        Window window = getWindow();
        // setStatusBarColor only takes effect when FLAG_TRANSLUCENT_STATUS is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both flags are changed before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(ActivatorActivity.this, R.color.greenColor));
        window.setNavigationBarColor(ActivatorActivity.this.getResources().getColor(R.color.greenColor));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyRedTheme() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(ActivatorActivity.this, R.color.redColor));
        window.setNavigationBarColor(ActivatorActivity.this.getResources().getColor(R.color.redColor));
    }

    public void notifyAndStartAlarm(String alert) {
        Toast.makeText(ActivatorActivity.this, alert, Toast.LENGTH_SHORT).show();
        startService(alarmIntent);
    }

    /**
     * Request 123 is the PIN check of requestDeactivation(): the right PIN stops the guard.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving the PIN screen without confirming, keeps the guard
        // running and the screen red.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            stopForegroundService();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_activator);
        // Found before the background load, which Glide delivers at once from its memory cache
        // when the screen opens again.
        parentLayout = findViewById(R.id.main);
        serviceIntent = new Intent(ActivatorActivity.this, DontTouchService.class);
        alarmIntent = new Intent(ActivatorActivity.this, AlarmService.class).setAction("startforeground_Action");
        Glide.with(this).load(R.drawable.start)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            parentLayout.setBackground(resource);
                        }
                    }
                });
        preferenceHelper = ServicePrefs.getInstance(this);
        activateButton = findViewById(R.id.switchProtection);
        ServicePrefs.getInstance(this);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every click runs all three checks in order: full charge, unplug, then the
                // activate toggle. Each showStopState in these branches also starts the guard
                // service if it is not running.
                if (ServiceState.fullChargeActive) {

                    showStopState();
                    notifyAndStartAlarm("Service Full Charge");

                } else {

                    stopAlarmService();
                }

                if (ServiceState.unplugActive) {

                    showStopState();
                    notifyAndStartAlarm("Service Unplug");
                    // Cleared after the alarm starts, so the next click takes the
                    // stopUnplugService branch.
                    ServiceState.unplugActive = false;

                } else {

                    stopUnplugService();
                }

                // alternates between activating and requesting deactivation on each click
                if (ServiceState.protectionActive) {

                    showStopState();
                    ServiceState.protectionActive = false;

                } else {
                    requestDeactivation();
                    ServiceState.protectionActive = true;
                }

            }
        });

    }


}
