/*
 * Preference key names; unplugKey is written by the home screen and read by BatteryReceiver.
 */
package constants;

public final class PrefKeys {
    public static final String unplugKey = "unplug_alarm";
    public static final String BATTERY_FULL_ALARM = "battery_full_alarm";
}
