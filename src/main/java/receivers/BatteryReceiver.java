package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.ixnetro.donttouchmyphone.batteryfullalarm.Services.AlarmService;

import java.util.EventListener;

import constants.PrefKeys;

import prefs.ServicePrefs;

import state.ServiceState;

/**
 * Registered by DontTouchService for battery changes: the charger unplugged while the unplug
 * alarm is armed, or a full battery while the full-charge alarm is armed, starts AlarmService.
 */
public class BatteryReceiver extends BroadcastReceiver {
    private final EventListener listener;

    public BatteryReceiver(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean unplugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == 0;
        boolean full = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_FULL;
        if ((unplugged && ServicePrefs.getInstance(context).getBoolean(PrefKeys.unplugKey))
                || (full && ServiceState.fullChargeActive)) {
            context.startService(new Intent(context, AlarmService.class).setAction("startforeground_Action"));
        }
    }
}
