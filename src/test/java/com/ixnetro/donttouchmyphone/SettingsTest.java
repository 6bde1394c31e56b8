/*
 * Robolectric tests for the settings screen, run against the preference fragment that
 * SettingsActivity hosts. Each test starts from a freshly built activity, finds preferences by
 * key, and clicks or changes them. It then checks three kinds of outcome: the activities started
 * for a result (request codes 4, 5 and 7), the toasts, and what ServicePrefs reads back. Results
 * are handed back with Robolectric's receiveResult, which passes them through the activity's
 * result handling, so PIN and tone outcomes are checked end to end. Helpers inherited from AppTest
 * supply the app context, preferences, toasts, looper idling and started intents.
 */
package com.ixnetro.donttouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.i2hammad.admanagekit.admob.BannerAdView;
import com.ixnetro.donttouchmyphone.Activities.StepperWizardColor;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import prefs.ServicePrefs;

public class SettingsTest extends AppTest {
    /**
     * Rebuilt before every test. The stale-tone test replaces it, so the fragment reads its stored
     * preferences during creation.
     */
    private SettingsActivity settings;
    /**
     * The fragment in the R.id.settings container, whose findPreference lookups all tests go
     * through.
     */
    private SettingsActivity.SettingsFragment fragment;

    @Before
    public void openFromHome() {
        // setup() runs create, start and resume, so the fragment and its listeners exist before
        // any test clicks.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsActivity.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Picks the external tone type in the list, as a user does. */
    private void chooseExternalTone() {
        ListPreference type = (ListPreference) pref(app.getString(R.string.Default_tone));
        // callChangeListener only runs the fragment's listener, which switches which tone source
        // is enabled. It does not store the value, so setValue follows to persist "2" the way a
        // real list choice would.
        type.callChangeListener("2");
        type.setValue("2");
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    private ShadowActivity.IntentForResult nextRequest() {
        // Pops the next for-result start from Robolectric's queue. It gives null when nothing was
        // started, which the PIN test relies on.
        return shadowOf(settings).getNextStartedActivityForResult();
    }

    @Test
    public void pinSwitchSetsUpAPinOnceAndFollowsTheResult() {
        SwitchPreferenceCompat pin = (SwitchPreferenceCompat) pref(app.getString(R.string.key_switch_cycle));
        // Turning the switch on with no PIN yet must start the PIN screen for result with request
        // code 4.
        pin.performClick();
        ShadowActivity.IntentForResult request = nextRequest();
        assertEquals(4, request.requestCode);
        assertEquals("first_pin", request.intent.getAction());
        // A cancelled result must leave the switch off and report the failure.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("PIN Set failed", toast());
        assertFalse(pin.isChecked());

        pin.performClick();
        request = nextRequest();
        // An OK result turns the switch on and records the PIN both in ServicePrefs and in the
        // "first_pin" flag.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals("PIN Set", toast());
        assertTrue(pin.isChecked());
        assertTrue(ServicePrefs.getInstance(app).isPinEnabled());
        assertTrue(prefs().getBoolean("first_pin", false));

        // Switching off and on again once a PIN exists must start no further PIN screen.
        pin.performClick();
        pin.performClick();
        assertNull(nextRequest());
    }

    @Test
    public void changePinOpensThePinScreenInChangeMode() {
        pref("changePIN").performClick();
        ShadowActivity.IntentForResult request = nextRequest();
        assertEquals(5, request.requestCode);
        assertEquals("pin_CHANGE", request.intent.getAction());
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals("PIN Changed", toast());
    }

    @Test
    public void toneTypeEnablesOneToneSourceAndNoStoredToneForcesTheInternalOne() {
        ListPreference type = (ListPreference) pref(app.getString(R.string.Default_tone));
        Preference internal = pref("internalTune");
        Preference external = pref("externalTune");
        // The default type "1" means the internal tone, so only the internal list starts enabled.
        assertEquals("1", type.getValue());
        assertTrue(internal.isEnabled());
        assertFalse(external.isEnabled());
        type.callChangeListener("2");
        assertFalse(internal.isEnabled());
        assertTrue(external.isEnabled());
        type.callChangeListener("1");
        assertTrue(internal.isEnabled());
        assertFalse(external.isEnabled());
    }

    @Test
    public void externalToneIsPickedWithStoragePermissionAndStoredForTheServices() {
        // The permission is granted first, so the click goes straight to the system ringtone
        // picker instead of the explanation dialog.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseExternalTone();
        pref("externalTune").performClick();
        ShadowActivity.IntentForResult request = nextRequest();
        assertEquals(7, request.requestCode);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.intent.getAction());
        // The picker is asked for alarm tones. Extra defaults to 0, so a missing extra fails the
        // check.
        assertEquals(RingtoneManager.TYPE_ALARM, request.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        ServicePrefs stored = ServicePrefs.getInstance(app);
        // The picked URI is stored as a string under "by_default", and the type under "2", for the
        // services to read.
        assertEquals(tone.toString(), stored.getString("by_default"));
        assertEquals("2", stored.getToneType());
        assertNotNull(pref("externalTune").getSummary());
    }

    @Test
    public void externalToneWithoutPermissionExplainsThenAsksThroughDexterAndOpensThePickerWhenGranted() {
        chooseExternalTone();
        pref("externalTune").performClick();
        // Without the storage permission, the click first shows an explanation dialog; its
        // positive button hands the request to Dexter.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent ask = nextStarted();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        // Builds the DexterActivity that Dexter started, then feeds it a granted result so
        // Dexter's callback runs.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        idle(100);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        dexter.onRequestPermissionsResult(42, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        idle(100);
        ShadowActivity.IntentForResult picker = nextRequest();
        // Other for-result starts can come before the picker, so they are skipped until request
        // code 7. If the picker never starts, nextRequest gives null and the loop throws, failing
        // the test.
        while (picker.requestCode != 7) {
            picker = nextRequest();
        }
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
    }

    @Test
    public void aStoredToneThatCanNoLongerBeOpenedLeavesTheScreenWorking() {
        // Stores a URI from goneTone() before building a new activity. The screen must still open,
        // with no summary for the external tone.
        ServicePrefs.getInstance(app).putString("by_default", goneTone().toString());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsActivity.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertNull(pref("externalTune").getSummary());
    }

    @Test
    public void cancellingThePickerOrGoingBackWithNoToneStoredFallsBackToTheInternalTone() {
        ListPreference type = (ListPreference) pref(app.getString(R.string.Default_tone));
        type.setValue("2");
        // Opens the picker directly, skipping the permission path.
        settings.openRingtonePicker();
        shadowOf(settings).receiveResult(nextRequest().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick with no stored tone resets the type to internal ("1").
        assertEquals("1", type.getValue());
        type.setValue("2");
        // Leaving with type "2" and no tone stored also falls back: ServicePrefs reads "1".
        settings.onBackPressed();
        assertEquals("1", ServicePrefs.getInstance(app).getToneType());
    }

    @Test
    public void aboutEntriesOpenTheirScreensAndLinks() {
        pref("information").performClick();
        assertEquals(StepperWizardColor.class.getName(), nextStarted().getComponent().getClassName());
        pref("how_to").performClick();
        assertEquals(HowToSecureYourSmartPhone_Activity.class.getName(), nextStarted().getComponent().getClassName());
        pref("share_app").performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the app's store details path.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ixnetro.donttouchmyphone"));
        pref("rate_us").performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.ixnetro.donttouchmyphone", nextStarted().getDataString());
        pref("more_apps").performClick();
        assertEquals("market://search?q=pub:Ixnetro", nextStarted().getDataString());
    }

    @Test
    public void theScreenLoadsAnInterstitialAndItsBanner() {
        // Lets the asynchronous ad loads finish before checking that the interstitial is kept and
        // the banner holds one ad view.
        idle(100);
        assertNotNull(fragment.interstitialAd);
        assertEquals(1, ((BannerAdView) settings.findViewById(R.id.banner_ad_view)).getChildCount());
    }

    @Test
    public void servicesReadBackWhatTheScreenStored() {
        ((ListPreference) pref("internalTune")).setValue("3");
        ((SwitchPreferenceCompat) pref("vibration")).setChecked(false);
        ((SwitchPreferenceCompat) pref("flash")).setChecked(true);
        ServicePrefs stored = ServicePrefs.getInstance(app);
        // Values set through the preference widgets are read back by ServicePrefs. "by_default"
        // reads "0" when no external tone was ever picked.
        assertEquals(3, stored.getToneNumber());
        assertFalse(stored.isVibrationEnabled());
        assertTrue(stored.isFlashEnabled());
        assertEquals("0", stored.getString("by_default"));
    }
}
