/*
 * Tests the protection flow from the home screen. Home buttons arm their mode in ServiceState and
 * open the activator. Its switch starts and stops the motion service, and with the PIN option on,
 * disarming goes through the PIN screen for a result. Further tests cover how the PIN screen
 * stores, changes and verifies a PIN and offers biometrics, and what the tips screen lists.
 * getNextStartedActivity and the service queues are consumed in order, so tests pop intents they
 * don't check to reach the ones they do.
 */
package com.ixnetro.donttouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.goodiebag.pinview.Pinview;
import com.i2hammad.admanagekit.admob.BannerAdView;
import com.ixnetro.donttouchmyphone.services.DontTouchService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import constants.PrefKeys;

import prefs.ServicePrefs;

import state.ServiceState;

public class ProtectionTest extends AppTest {

    /**
     * Clicks a home button, asserts it opened ActivatorActivity, and builds that activity from the
     * very intent the click produced so its extras carry over.
     */
    private ActivatorActivity fromHome(int button) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        Intent next = nextStarted();
        assertEquals(ActivatorActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivatorActivity.class, next).setup().get();
    }

    @Test
    public void homeButtonsArmTheirModeAndSettingsOpensSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.charger_unplug).performClick();
        // Each mode button sets its own flag and clears the flag of the mode armed before, and the
        // unplug choice is also saved in ServicePrefs.
        assertTrue(ServiceState.unplugActive);
        assertFalse(ServiceState.active);
        assertTrue(ServicePrefs.getInstance(app).getBoolean(PrefKeys.unplugKey));
        assertEquals(ActivatorActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.battery_full).performClick();
        assertTrue(ServiceState.fullChargeActive);
        assertFalse(ServiceState.unplugActive);
        // The activator intents are popped unchecked so that the settings intent is the next one
        // read.
        nextStarted();
        home.findViewById(R.id.dont_touch).performClick();
        assertTrue(ServiceState.active);
        assertFalse(ServiceState.fullChargeActive);
        nextStarted();
        home.findViewById(R.id.open_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aClickArmsTheMotionAlarmAndTheNextDisarmsIt() {
        ActivatorActivity activator = fromHome(R.id.dont_touch);
        activator.findViewById(R.id.switchProtection).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // Other service starts may be queued ahead, so the queue is read until the motion
        // service's intent appears.
        while (!started.getComponent().getClassName().equals(DontTouchService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals("startforeground_Action", started.getAction());
        assertTrue(DontTouchService.running);
        // Arming turns the status bar the accent colour.
        assertEquals(activator.getColor(R.color.colorAccent), activator.getWindow().getStatusBarColor());

        // The second click disarms: a toast, running cleared, and a stop intent with
        // stopforeground_Action.
        activator.findViewById(R.id.switchProtection).performClick();
        assertEquals("Great Job! Deactivated", toast());
        assertFalse(DontTouchService.running);
        Intent stopped = shadowOf(app).getNextStoppedService();
        while (!stopped.getComponent().getClassName().equals(DontTouchService.class.getName())) {
            stopped = shadowOf(app).getNextStoppedService();
        }
        assertEquals("stopforeground_Action", stopped.getAction());
    }

    @Test
    public void withThePinOnDisarmingTakesTheRightPin() {
        // With the PIN option on and PIN 1234 stored, the second click leaves the service running
        // and opens the PIN screen for result 123 with action pin_verify.
        prefs().edit().putBoolean(app.getString(R.string.key_switch_cycle), true).putString("pin", "1234").commit();
        ActivatorActivity activator = fromHome(R.id.dont_touch);
        activator.findViewById(R.id.switchProtection).performClick();
        activator.findViewById(R.id.switchProtection).performClick();
        assertTrue(DontTouchService.running);
        ShadowActivity.IntentForResult request = shadowOf(activator).getNextStartedActivityForResult();
        assertEquals(123, request.requestCode);
        assertEquals("pin_verify", request.intent.getAction());

        // The PIN screen gets the same request intent. A wrong PIN shows a toast and keeps the
        // screen open; the right one finishes it with RESULT_OK.
        ActivityController<PinViewActivity> pin = Robolectric.buildActivity(PinViewActivity.class, request.intent).setup();
        type(pin.get().findViewById(R.id.pinview), "9999");
        assertEquals("Invalid Pin", toast());
        assertFalse(pin.get().isFinishing());
        type(pin.get().findViewById(R.id.pinview), "1234");
        assertTrue(pin.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin.get()).getResultCode());

        // Only when the OK result is delivered back does the activator stop the service.
        shadowOf(activator).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertFalse(DontTouchService.running);
    }

    @Test
    public void pinScreenStoresANewPinAndOffersBiometricsOnlyWhenVerifying() {
        prefs().edit().putBoolean(app.getString(R.string.key_switch_cycle), true).commit();
        // first_pin shows no toast, saves the typed PIN and returns RESULT_OK.
        PinViewActivity first = Robolectric.buildActivity(PinViewActivity.class, new Intent("first_pin")).setup().get();
        assertNull(toast());
        type(first.findViewById(R.id.pinview), "4321");
        assertEquals("4321", ServicePrefs.getInstance(app).getString("pin"));
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        // pin_CHANGE overwrites the stored PIN and finishes.
        PinViewActivity change = Robolectric.buildActivity(PinViewActivity.class, new Intent("pin_CHANGE")).setup().get();
        type(change.findViewById(R.id.pinview), "5678");
        assertEquals("5678", ServicePrefs.getInstance(app).getString("pin"));
        assertTrue(change.isFinishing());

        PinViewActivity verify = Robolectric.buildActivity(PinViewActivity.class, new Intent("pin_verify")).setup().get();
        // After 100 ms pin_verify has put a BiometricFragment first in the fragment list.
        idle(100);
        assertTrue(verify.getSupportFragmentManager().getFragments().get(0) instanceof androidx.biometric.BiometricFragment);

        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // When the host reports that biometrics can't authenticate, pin_verify shows the
        // unavailable toast instead.
        Robolectric.buildActivity(PinViewActivity.class, new Intent("pin_verify")).setup();
        assertTrue(toast().startsWith("Biometric features are currently unavailable"));
    }

    @Test
    public void tipsScreenListsAllTwentyOneTipsUnderItsBanner() {
        // The list must hold 21 tips with the first title exactly as shown, and the banner must
        // hold one child after a 100 ms idle.
        HowToSecureYourSmartPhone_Activity tips = Robolectric.buildActivity(HowToSecureYourSmartPhone_Activity.class).setup().get();
        idle(100);
        RecyclerView list = tips.findViewById(R.id.recyclerView);
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("1.Use a pin, password or pattern to lock your phone:",
                ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(1, ((BannerAdView) tips.findViewById(R.id.banner)).getChildCount());
    }
}
