/*
 * Runs the settings screen: the activity adds a preference fragment that wires the wallpaper, PIN
 * and alarm-tone entries, while the activity owns the storage permission request, the system
 * ringtone picker and all result handling. Both share preferences through static fields that the
 * fragment fills in onCreatePreferences and the activity reads later, so those fields are usable
 * only after the fragment has built its preferences. The PIN screen returns under request codes 4
 * (first PIN) and 5 (change), and the picker returns under 7. The "by_default" value, "0" until a
 * tone is picked, decides whether the external option stays usable.
 */
package com.ixnetro.antitheftalarm;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.ixnetro.donttouchmyphone.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import app.interstitial.InterstitialLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import config.AdConfig;
import helpers.AppUtils;
import helpers.BannerAdHelper;
import prefs.ServicePrefs;

public class SettingsActivity extends AppCompatActivity {
    ServicePrefs prefs;
    RelativeLayout parentView;
    Intent ringtoneIntent;
    /**
     * These are static so the activity's result and Back handling can reach preferences that only
     * the fragment looks up. They hold whatever the most recently created fragment assigned.
     */
    static Preference externalTunePref;
    static ListPreference internalTunePref;
    static ListPreference tuneTypePref;
    static SwitchPreferenceCompat pinVerificationPref;

    /**
     * Runs two listeners together on one READ_EXTERNAL_STORAGE request. The first shows a snackbar
     * with a Settings button on any denial. The second opens the picker once permission is granted
     * and adds a plain long snackbar when the denial is permanent. parentView anchors both
     * snackbars, so onCreate must have set it first.
     */
    private void requestStoragePermission() {
        PermissionListener snackbarListener = SnackbarOnDeniedPermissionListener.Builder
                .with(parentView, "Storage permission is needed to use external Ring Tones.")
                .withOpenSettingsButton("Settings")
                .withCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                    }
                })
                .build();


        PermissionListener dialogOnDeniedPermissionListener = new BasePermissionListener() {
            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                super.onPermissionDenied(response);
                if (response.isPermanentlyDenied()) {
                    Snackbar.make(parentView, "Storage permission is needed to use external Ring Tones.", Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                super.onPermissionGranted(response);
                launchRingtonePicker();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                super.onPermissionRationaleShouldBeShown(permission, token);
                // Continuing the token lets the system permission dialog appear again after an
                // earlier denial, with no separate rationale screen.
                token.continuePermissionRequest();
            }
        };
        // Build the cumulative listener
        PermissionListener storagePermissionListener = new CompositePermissionListener(snackbarListener, dialogOnDeniedPermissionListener);

        // Ask for the permission
        Dexter.withContext(this)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(storagePermissionListener)
                .check();
    }

    /**
     * Before API 23, permissions are granted at install time, so only newer versions need the
     * runtime check.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Opens the system picker limited to alarm tones with nothing preselected. The choice comes
     * back to onActivityResult under request code 7, where it is saved.
     */
    public void launchRingtonePicker() {
        ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
        ringtoneIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(ringtoneIntent, 7);
    }


    public static class SettingsFragment extends PreferenceFragmentCompat {
        ServicePrefs prefs;
        Preference changePinPref;
        enum PinMode {DisablePIN, FirstTimePIN, ChangePIN, SelectTone}
        PinMode pinMode;

        /**
         * Casts the host to SettingsActivity, so this works only inside that activity. Without
         * permission it first explains the need, and only the positive button starts the runtime
         * request.
         */
        private void pickRingtone() {
            SettingsActivity activity = (SettingsActivity) requireActivity();
            if (activity.hasStoragePermission()){
                activity.launchRingtonePicker();
            }
            else {
                new AlertDialog.Builder(getActivity())
                        .setMessage("We need storage permission to use external ring tunes. Kindly grant storage permission.")
                        .setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                activity.requestStoragePermission();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }

        /**
         * Makes exactly one tone source editable: "1" enables the internal list and "2" the
         * external picker, so "2" disables internalTune and enables externalTune. Any other number
         * changes neither, and a non-numeric value makes Integer.parseInt throw
         * NumberFormatException.
         */
        private void updateTuneSelection(ListPreference internalTunePref, Preference externalTunePref, String newValue) {
            if (Integer.parseInt(newValue) == 1) {
                internalTunePref.setEnabled(true);
                externalTunePref.setEnabled(false);
            } else if (Integer.parseInt(newValue) == 2) {
                internalTunePref.setEnabled(false);
                externalTunePref.setEnabled(true);
            }
        }

        InterstitialAd interstitialAd;

        /**
         * The field stays null until a load succeeds and is set back to null on failure, so the
         * click handler needs only a null check to decide whether an ad can be shown.
         */
        private void loadInterstitialAd() {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(requireActivity(),
                    AdConfig.interstitialId,
                    adRequest,
                    new InterstitialLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Log.i("TAG", adError.getMessage());
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            interstitialAd = ad;
                            Log.i("TAG", "onAdLoaded");
                        }
                    });
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences_old, rootKey);

            prefs = ServicePrefs.getInstance(requireActivity());
            loadInterstitialAd();

            //Wallpaper Preferences
            Preference wallpaperPref = findPreference("wallpaper");
            wallpaperPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Every path ends at the wallpapers screen: after the ad is dismissed, at once
                    // if it cannot be shown, or immediately when no ad has loaded.
                    if (interstitialAd != null) {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                startActivity(new Intent(requireActivity(), com.ixnetro.antitheftalarm.Wallpapers.Activity.MainActivity.class));

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the reference once the ad is shown means the same ad
                                // object is not shown twice, so a later click takes the no-ad
                                // branch straight to the wallpapers.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // An ad that cannot show is dropped, and the wallpapers open at once.
                                interstitialAd = null;
                                startActivity(new Intent(requireActivity(), com.ixnetro.antitheftalarm.Wallpapers.Activity.MainActivity.class));
                            }
                        });
                        interstitialAd.show(requireActivity());
                    } else {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.");
                        startActivity(new Intent(requireActivity(), com.ixnetro.antitheftalarm.Wallpapers.Activity.MainActivity.class));
                    }
                    return true;
                }
            });

            //Delay Selector
            findPreference("delay");

            //CHANGE PIN Preference
            changePinPref = findPreference("changePIN");
            changePinPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openChangePin();
                    return true;
                }
            });

            //PIN verification switch
            pinVerificationPref = findPreference(getString(R.string.key_pin_verification));
            pinVerificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Only while "first_pin" is still false, and only when the switch reads as
                    // checked, is the user sent to create a PIN; once a PIN exists the switch
                    // toggles freely. The activity starts the PIN screen so that request code 4
                    // reaches SettingsActivity.onActivityResult, which checks or unchecks the
                    // switch from the result.
                    if (!prefs.getBoolean("first_pin")) {
                        if (pinVerificationPref.isChecked()) {
                            pinMode = PinMode.FirstTimePIN;
                            Intent pinIntent = new Intent(requireActivity(), PinViewActivity.class);
                            pinIntent.setAction("first_pin");
                            getActivity().startActivityForResult(pinIntent, 4);
                        }
                    }

                    return true;
                }
            });

            //Ringtone Preferences
            tuneTypePref = findPreference(getString(R.string.key_tune_type));
            internalTunePref = findPreference("internalTune");
            externalTunePref = findPreference("externalTune");

            // Applies the saved tune type once on open so the enabled states match it; the
            // listener below covers only later changes.
            String tuneType = tuneTypePref.getValue();
            updateTuneSelection(internalTunePref,externalTunePref, tuneType);

            tuneTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    updateTuneSelection(internalTunePref,externalTunePref, (String) newValue);
                    // Returning true lets the new value be saved as well as applied.
                    return true;
                }
            });

            externalTunePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    pickRingtone();
                    return true;
                }
            });

            // "by_default" is "0" while no external tone has been picked, otherwise the URI string
            // saved from the picker. With "0", internal is forced on even if the tune type is "2";
            // otherwise the tone's title becomes the summary, or none if the tone can't be opened.
            String defaultTone = prefs.getString("by_default");
            if (defaultTone.equals("0")) {
                internalTunePref.setEnabled(true);
                externalTunePref.setEnabled(false);
            } else {
                Uri selectedAlarm = Uri.parse(defaultTone);
                Ringtone ringtone = RingtoneManager.getRingtone(requireActivity(), selectedAlarm);
                String name = ringtone == null ? null : ringtone.getTitle(requireActivity());
                externalTunePref.setSummary(name);
            }
        }

        /**
         * The activity starts the PIN screen so request code 5 reaches its onActivityResult. In
         * "pin_CHANGE" mode the PIN screen saves the new PIN itself.
         */
        public void openChangePin() {
            Intent pinchangeIntent = new Intent(requireActivity(), PinViewActivity.class);
            pinchangeIntent.setAction("pin_CHANGE");
            getActivity().startActivityForResult(pinchangeIntent, 5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on the request codes used by the fragment and launchRingtonePicker. Codes
        // with no case fall through and are ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    launchRingtonePicker();
                } else {
                    Toast.makeText(this, "Permission denied for external Ringtone", Toast.LENGTH_SHORT).show();
                }
                break;

            case 5:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "PIN Changed", Toast.LENGTH_SHORT).show();
                    // Setting first_pin here too means the switch's click handler no longer asks
                    // for a first PIN afterwards.
                    prefs.putBoolean("first_pin", true);
                }
                break;

            case 4:
                // Any result other than RESULT_OK, such as leaving the PIN screen with Back,
                // unchecks the switch, so it does not stay on after an abandoned first-PIN setup.
                Toast.makeText(this, "PIN Result " + resultCode, Toast.LENGTH_SHORT).show();
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "PIN Set", Toast.LENGTH_SHORT).show();
                    pinVerificationPref.setChecked(true);
                    prefs.putBoolean("first_pin", true);
                } else {
                    Toast.makeText(this, "PIN Set failed", Toast.LENGTH_SHORT).show();
                    pinVerificationPref.setChecked(false);
                }
                break;

            case 7:
                if (resultCode == RESULT_OK) {
                    // A null URI leaves both the summary and the saved tone unchanged.
                    Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (pickedUri != null) {
                        Ringtone ringtone = RingtoneManager.getRingtone(this, pickedUri);
                        String name = ringtone.getTitle(this);
                        externalTunePref.setSummary(name);
                        // Stored as a string so onCreatePreferences can parse it back and show the
                        // tone's title on the next visit.
                        prefs.putString("by_default", pickedUri.toString());
                    }
                } else {
                    // A cancelled pick with no tone ever saved switches the type back to internal.
                    // For example, choosing "2" and backing out of the picker leaves the value at
                    // "1" with only the internal list enabled.
                    String defaultTone = prefs.getString("by_default");
                    if (defaultTone.equals("0")) {
                        tuneTypePref.setValue("1");
                        externalTunePref.setEnabled(false);
                        internalTunePref.setEnabled(true);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same fallback as a cancelled pick: while "by_default" is still "0", a tune type
        // of "2" would point at no tone, so it is reset to "1" before leaving. This relies on the
        // static tuneTypePref having been set by the fragment.
        String defaultTone = prefs.getString("by_default");
        if (defaultTone.equals("0")) {
            tuneTypePref.setValue("1");
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // Anchor view for the permission snackbars.
        parentView = findViewById(R.id.layoutRoot);
        prefs = ServicePrefs.getInstance(this);

        if (AppUtils.isConnected(this)) {
            //Init Banner Ads
            BannerAdHelper banner = new BannerAdHelper(this);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            banner.loadBanner(adContainer, AdConfig.settingsBannerId);
            if (!AdConfig.adNetwork.contains("ad")) {
                AdConfig.adNetwork.contains("mp");
            }
        }

        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // first creation avoids stacking a second copy.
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
}
