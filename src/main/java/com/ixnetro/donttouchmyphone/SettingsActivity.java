/*
 * Hosts the app's preference screen and handles the results of everything it launches. The nested
 * fragment builds the preferences, stores the PIN switch, tone list and both tone preferences in
 * static fields of the activity, and starts PinViewActivity and the ringtone picker through the
 * activity. onActivityResult and onBackPressed here then act on those fields, so the fragment must
 * have run onCreatePreferences before they are touched. The tone choice lives in two places: the
 * list value, "1" for internal and "2" for external, and the "by_default" string in ServicePrefs,
 * where "0" means no external tone URI is saved. Storage permission is requested through Dexter
 * before the external picker opens.
 */
package com.ixnetro.donttouchmyphone;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import app.interstitial.InterstitialLoadCallback;

import prefs.ServicePrefs;

import com.ixnetro.donttouchmyphone.Activities.StepperWizardColor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.snackbar.Snackbar;
import com.i2hammad.admanagekit.admob.BannerAdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

public class SettingsActivity extends AppCompatActivity {
    ServicePrefs prefs;
    /**
     * Static so the static fragment can assign it and the activity can update it when a PIN result
     * arrives; it refers to the preference assigned by the last onCreatePreferences call.
     */
    static SwitchPreferenceCompat pinSwitch;
    static ListPreference toneTypeList, internalTunePref;
    static Preference externalTunePref;
    RelativeLayout rootLayout;
    Intent toneIntent;

    /**
     * Requests read access to storage with two listeners joined in a CompositePermissionListener,
     * so each Dexter callback reaches both. The snackbar listener shows a message with a Settings
     * button on denial, and the base listener handles the rationale, the grant and a permanent
     * denial.
     */
    private void askStoragePermission() {
        SnackbarOnDeniedPermissionListener deniedListener =
                SnackbarOnDeniedPermissionListener.Builder.with(rootLayout, "Storage permission is needed to use external Ring Tones.")
                        .withOpenSettingsButton("Settings")
                        .withCallback(new Snackbar.Callback() {
                            @Override
                            public void onShown(Snackbar snackbar) {

                            }

                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {

                            }
                        }).build();
        BasePermissionListener permissionListener = new BasePermissionListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // No rationale screen is shown; continuing the token lets the system dialog appear
                // right away.
                super.onPermissionRationaleShouldBeShown(permission, token);
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                super.onPermissionGranted(response);
                // On grant the picker opens directly, so the user does not have to tap the
                // preference again.
                SettingsActivity.this.openRingtonePicker();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                super.onPermissionDenied(response);
                // Only a permanent denial adds this second snackbar, since the system dialog is no
                // longer shown in that state.
                if (response.isPermanentlyDenied()) {
                  Snackbar.make(rootLayout, "Storage permission is needed to use external Ring Tones.", Snackbar.LENGTH_LONG).show();
                }
            }
        };
        CompositePermissionListener compositeListener = new CompositePermissionListener(deniedListener, permissionListener);
        Dexter.withContext(this)
                .withPermission(READ_EXTERNAL_STORAGE)
                .withListener(compositeListener)
                .check();

    }

    /**
     * Opens the system alarm-tone picker with no tone marked as current; the choice comes back to
     * onActivityResult under code 7.
     */
    public void openRingtonePicker() {
        toneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        toneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        toneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        toneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
        // setFlags replaces any flags already on the intent rather than adding to them.
        toneIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(toneIntent, 7);
    }

    private boolean hasStoragePermission() {
        return checkSelfPermission(READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes used here: 0 permission, 4 first PIN, 5 PIN change, 7 tone picker.
        switch (requestCode) {
            // Opens the picker only on RESULT_OK; any other result shows a denial toast.
            case 0: {
                if (resultCode == RESULT_OK) {
                    openRingtonePicker();
                } else Toast.makeText(this, "Permission denied for external Ringtone", Toast.LENGTH_SHORT).show();
                break;
            }
            // Result of the first PIN setup. On success the switch is forced on and "first_pin" is
            // set, which stops later switch clicks from launching setup again; on any other result
            // the switch is turned off so it does not stay on after setup was left.
            case 4: {
                Toast.makeText(SettingsActivity.this, "PIN Result " + resultCode, Toast.LENGTH_SHORT).show();
                if (resultCode == RESULT_OK) {
                    pinSwitch.setChecked(true);
                    prefs.putBoolean("first_pin", true);
                    Toast.makeText(SettingsActivity.this, "PIN Set", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsActivity.this, "PIN Set failed", Toast.LENGTH_SHORT).show();
                    pinSwitch.setChecked(false);
                }
                break;
            }
            // A changed PIN also sets "first_pin"; results other than RESULT_OK are ignored.
            case 5: {
                if (resultCode == RESULT_OK) {

                    Toast.makeText(SettingsActivity.this, "PIN Changed", Toast.LENGTH_SHORT).show();
                    prefs.putBoolean("first_pin", true);
                }
                break;
            }
            case 7: {
                if (resultCode == RESULT_OK) {
                    // data is read only after RESULT_OK. The picked URI is null when the silent
                    // entry is chosen, and then nothing is saved.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null) {
                        // Save the selected ringtone's URI
                        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                        String toneName = ringtone.getTitle(this);
                        externalTunePref.setSummary(toneName);
                        // The URI string replaces "0" in "by_default", which is how the rest of
                        // the screen tells that an external tone exists.
                        prefs.putString("by_default", uri.toString());
                    }
                } else {
                    // If the user cancels, default back to internal tone
                    if (prefs.getString("by_default").equals("0")) {

                        // Calling setValue from code does not run the list's change listener, so
                        // the two tone preferences are switched here by hand.
                        toneTypeList.setValue("1");
                        externalTunePref.setEnabled(false);
                        internalTunePref.setEnabled(true);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If external tone was not selected, revert to internal
        if (prefs.getString("by_default").equals("0")) {
            // Example: choosing "2" and backing out of the picker leaves "by_default" at "0", so
            // the list is put back to "1" before leaving.
            toneTypeList.setValue("1");
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.settings_activity);
        rootLayout = findViewById(R.id.layoutRoot);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        prefs = ServicePrefs.getInstance(this);

        ((BannerAdView) findViewById(R.id.banner_ad_view)).loadBanner(this, "ca-app-pub-0000000000000000/0000000002");

        // On recreation the fragment manager restores the fragment itself, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Builds the preference screen from R.xml.root_preferences and wires each item; every result
     * of what it launches is handled by the enclosing activity, not here.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        ServicePrefs prefs;
        Preference changePinPref;
        InterstitialAd interstitialAd;
        PinMode pendingPinMode;

        enum PinMode { DisablePIN, FirstTimePIN, ChangePIN, SelectTone }

        /**
         * Opens the picker at once when read access is already held. Otherwise it shows a dialog
         * whose positive button starts the Dexter request in askStoragePermission, while Cancel
         * only closes the dialog.
         */
        private void ensureStoragePermission() {
            SettingsActivity activity = (SettingsActivity) requireActivity();
            if (SettingsActivity.checkStoragePermission(activity)) {
                // Permission already granted
                activity.openRingtonePicker();
            } else {
                // Show the rationale for the permission and request it
                new AlertDialog.Builder(getActivity())
                        .setMessage("We need storage permission to use external ring tunes. Kindly grant storage permission.")
                        .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsActivity.requestStoragePermission(activity);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }

        // Helper to update UI for tone selection
        private void updateToneSelection(ListPreference internalTunePref, Preference externalTunePref, String selectedTuneType) {
            // The list values must be numeric, because parseInt throws on anything else. "1" and
            // "2" give the two tone preferences opposite enabled states; any other number leaves both
            // unchanged.
            int tuneType = Integer.parseInt(selectedTuneType);

            if (tuneType == 1) {
                internalTunePref.setEnabled(true);
                externalTunePref.setEnabled(false);
            } else if (tuneType == 2) {
                internalTunePref.setEnabled(false);
                externalTunePref.setEnabled(true);
            }
        }

        /**
         * Loads one interstitial. The field starts null for each fragment instance and is set only
         * by these callbacks, holding the ad after success and null after a failure.
         */
        private void loadInterstitialAd() {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(requireActivity(),
                    "ca-app-pub-0000000000000000/0000000003",
                    adRequest,
                    new InterstitialLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            SettingsFragment.this.interstitialAd = ad;
                            Log.i("TAG", "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i("TAG", loadAdError.getMessage());
                            SettingsFragment.this.interstitialAd = null;
                        }
                    });
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The keys looked up below must exist in this resource, because each lookup result is
            // used without a null check.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            prefs = ServicePrefs.getInstance(requireActivity());

            loadInterstitialAd();

            // Simple click listeners
            findPreference("information").setOnPreferenceClickListener(p -> {
                startActivity(new Intent(getContext(), StepperWizardColor.class));
                // Returning false lets the preference continue with its default click handling,
                // such as an intent given in the XML.
                return false;
            });

            findPreference("how_to").setOnPreferenceClickListener(p -> {
                startActivity(new Intent(getContext(), HowToSecureYourSmartPhone_Activity.class));
                return false;
            });

            findPreference("share_app").setOnPreferenceClickListener(p -> {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The link is built from the running package name, so it follows whatever
                // application id the build uses.
                intent.putExtra(Intent.EXTRA_TEXT, "Download Don't Touch My Phone Application \n" +
                        "http://play.google.com/store/apps/details?id=" + getContext().getPackageName());
                startActivity(Intent.createChooser(intent, "Share App Via"));
                return false;
            });

            findPreference("rate_us").setOnPreferenceClickListener(p -> {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + requireContext().getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return false;
            });

            findPreference("more_apps").setOnPreferenceClickListener(p -> {
                // The market scheme needs an installed app that handles it; without one,
                // startActivity throws ActivityNotFoundException.
                Uri uri = Uri.parse("market://search?q=pub:" + getString(R.string.publisher_name));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return false;
            });

            findPreference("delay");

            changePinPref = findPreference("changePIN");
            changePinPref.setOnPreferenceClickListener(preference -> {
                launchPinChange();
                // Returning true marks the click as handled.
                return true;
            });

            // Assigns the activity's static field so onActivityResult can set the switch after PIN
            // setup.
            pinSwitch = findPreference(getString(R.string.key_switch_cycle));
            pinSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // PIN setup is launched only while no PIN has been stored and isChecked() is true.
                    // The result is handled under code 4 in SettingsActivity.onActivityResult.
                    if (!prefs.getBoolean("first_pin")) {
                        // The switch has already toggled when this listener runs, so isChecked is
                        // the new state: turning it on starts setup, and turning it off starts
                        // nothing.
                        if (pinSwitch.isChecked()) {
                            pendingPinMode = PinMode.FirstTimePIN;
                            Intent pinEnabler = new Intent(requireActivity(), PinViewActivity.class);
                            pinEnabler.setAction("first_pin");
                            // startActivityForResult is called on the activity rather than the
                            // fragment, which is why the result lands in the activity's handler.
                            getActivity().startActivityForResult(pinEnabler, 4);
                        }

                    }
                    return true;
                }
            });

            // These are also static fields of the activity; onActivityResult and onBackPressed
            // change them after tone picks.
            toneTypeList = findPreference(getString(R.string.Default_tone));
            internalTunePref = findPreference("internalTune");
            externalTunePref = findPreference("externalTune");

            // Initialize visibility based on current preference
            String defaultTuneType = toneTypeList.getValue();
            // The list value must be non-null here, which needs a stored value or an XML default,
            // because parseInt in updateToneSelection throws on null.
            updateToneSelection(internalTunePref, externalTunePref, defaultTuneType);

            // Update UI when the list preference changes
            toneTypeList.setOnPreferenceChangeListener((preference, newValue) -> {
                // Runs before the new value is saved; returning true lets it be stored.
                updateToneSelection(internalTunePref, externalTunePref, (String) newValue);
                return true;
            });

            // Handle external tone preference click
            externalTunePref.setOnPreferenceClickListener(preference -> {
                // External tone clicks go through the permission check, which opens the picker
                // when access is held.
                ensureStoragePermission();
                return true;
            });

            // Display current external tone if set
            String defaultTone = prefs.getString("by_default");
            // This runs after updateToneSelection, so with no saved URI the internal tone ends up
            // enabled and the external one disabled whatever value the list holds.
            if (defaultTone.equals("0")) {
                internalTunePref.setEnabled(true);
                externalTunePref.setEnabled(false);
            } else {
                // Show external selected tone name, or none if the tone can't be opened
                Uri uri = Uri.parse(defaultTone);
                Ringtone ringtone = RingtoneManager.getRingtone(requireActivity(), uri);
                String toneName = ringtone == null ? null : ringtone.getTitle(requireActivity());
                externalTunePref.setSummary(toneName);
            }
        }

    
        /**
         * Opens PinViewActivity in "pin_CHANGE" mode, where the entered digits replace the stored
         * PIN; the result returns to the activity under code 5.
         */
        public void launchPinChange() {
            Intent pinEnabler = new Intent(requireActivity(), PinViewActivity.class);
            pinEnabler.setAction("pin_CHANGE");
            getActivity().startActivityForResult(pinEnabler, 5);
        }
    }

    /**
     * Static forwards that the nested fragment uses to reach the activity's permission methods
     * through the instance it holds.
     */
    private static void requestStoragePermission(SettingsActivity activity) {
        activity.askStoragePermission();
    }

    private static boolean checkStoragePermission(SettingsActivity activity) {
        return activity.hasStoragePermission();
    }
}
