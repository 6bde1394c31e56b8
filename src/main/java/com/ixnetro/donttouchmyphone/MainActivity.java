/*
 * Home screen with three alarm-mode buttons and a settings button. Each mode button arms exactly
 * one of the three ServiceState flags and then opens ActivatorActivity.
 */
package com.ixnetro.donttouchmyphone;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import constants.PrefKeys;

import prefs.ServicePrefs;

import state.ServiceState;

/**
 * Home screen: one button per alarm mode, each arming its mode in ServiceState and opening
 * ActivatorActivity, and a Settings button.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.dont_touch).setOnClickListener(v -> openActivator(true, false, false));
        findViewById(R.id.charger_unplug).setOnClickListener(v -> openActivator(false, true, false));
        findViewById(R.id.battery_full).setOnClickListener(v -> openActivator(false, false, true));
        findViewById(R.id.open_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
    }

    /**
     * Exactly one argument is true per button, so the other two modes are disarmed. The unplug
     * choice is also stored in preferences, because BatteryReceiver reads it from there.
     */
    private void openActivator(boolean motion, boolean unplug, boolean fullCharge) {
        ServiceState.active = motion;
        ServiceState.unplugActive = unplug;
        ServiceState.fullChargeActive = fullCharge;
        ServicePrefs.getInstance(this).putBoolean(PrefKeys.unplugKey, unplug);
        startActivity(new Intent(this, ActivatorActivity.class));
    }
}
