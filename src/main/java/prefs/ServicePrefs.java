/*
 * Wraps the application's default SharedPreferences behind one shared instance. It gives typed
 * getters with fixed defaults and setters that save asynchronously, and some keys are taken from
 * string resources.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.ixnetro.donttouchmyphone.R;

/**
 * The settings that the services read, over the default SharedPreferences that the settings
 * screen writes.
 */
public final class ServicePrefs {
    private static ServicePrefs instance;
    private final Context context;
    private final SharedPreferences preferences;

    private ServicePrefs(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized ServicePrefs getInstance(Context context) {
        // Rebuilt when the application context differs from the one held, so a new Application
        // object gets its own instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ServicePrefs(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key) {
        // Missing string keys read as "0".
        return preferences.getString(key, "0");
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** "1": an internal tone, "2": the external tone stored under "by_default". */
    public String getToneType() {
        return preferences.getString(context.getString(R.string.Default_tone), "1");
    }

    /** The internal tone, 1 to 3. */
    public int getToneNumber() {
        // A stored value that is not a number makes parseInt throw.
        return Integer.parseInt(preferences.getString("internalTune", "1"));
    }

    public boolean isVibrationEnabled() {
        // Vibration defaults to on; flash and PIN default to off.
        return preferences.getBoolean("vibration", true);
    }

    public boolean isFlashEnabled() {
        return preferences.getBoolean("flash", false);
    }

    public boolean isPinEnabled() {
        return preferences.getBoolean(context.getString(R.string.key_switch_cycle), false);
    }

    public void setActiveAlarm(String alarm) {
        putString("active_alarm", alarm);
    }
}
