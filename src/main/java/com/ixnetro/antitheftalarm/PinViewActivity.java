/*
 * Collects a PIN in one of three modes chosen by the launching intent's action: "first_pin" and
 * "pin_CHANGE" store whatever digits are entered under the "pin" key, while "pin_verify" compares
 * the entry with that stored value. In verify mode with PIN protection enabled, a biometric prompt
 * is offered first when the device supports it, and its success ends the screen the same way a
 * correct PIN does. Every successful path sets RESULT_OK and finishes, so the caller learns the
 * outcome through onActivityResult. Leaving with Back gives the default cancelled result.
 */
package com.ixnetro.antitheftalarm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.ixnetro.donttouchmyphone.R;
import com.goodiebag.pinview.Pinview;

import java.util.concurrent.Executor;

import config.AdConfig;
import helpers.AppUtils;
import helpers.BannerAdHelper;
import prefs.ServicePrefs;

public class PinViewActivity extends AppCompatActivity {
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    ServicePrefs prefs;
    String action;

    /**
     * Builds a fresh prompt on each call, with callbacks run on the main executor so the toasts
     * and finish() happen on the UI thread. Errors only show a toast and keep the activity open,
     * and these include the user pressing the "Use App Password" button. That leaves the PIN field
     * as the fallback, while a single rejected fingerprint also just toasts and lets the user
     * retry.
     */
    private void startBiometricAuth() {

        executor = ContextCompat.getMainExecutor(PinViewActivity.this);
        biometricPrompt = new BiometricPrompt(PinViewActivity.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(PinViewActivity.this,
                        "Authentication Error", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(PinViewActivity.this, "Authentication Failure", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(PinViewActivity.this,
                        "Authentication succeed...!", Toast.LENGTH_SHORT).show();

                // This is the same empty RESULT_OK intent the PIN path returns, so the caller
                // cannot tell which method succeeded.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric Authentication")
                .setSubtitle("Login using fingerprint authentication")
                .setNegativeButtonText("Use App Password")
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Biometrics are offered only when PIN protection is enabled; with it off nothing happens.
     * Missing, busy or unenrolled hardware just toasts a reason and leaves PIN entry as it is, and
     * any other status code matches no case and is ignored.
     */
    private void checkBiometricAvailability(boolean isPinSet) {
        BiometricManager biometricManager = BiometricManager.from(PinViewActivity.this);

        if (isPinSet) {
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Toast.makeText(PinViewActivity.this,
                            "Biometric features are currently unavailable.",
                            Toast.LENGTH_SHORT).show();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Toast.makeText(PinViewActivity.this,
                            "Biometric features are currently unavailable",
                            Toast.LENGTH_SHORT).show();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    Toast.makeText(PinViewActivity.this,
                            "Biometric features are available but not enrolled!",
                            Toast.LENGTH_SHORT).show();
                    break;
                case BiometricManager.BIOMETRIC_SUCCESS:
                    startBiometricAuth();
                    break;
            }
        }
    }

    public void applySystemBarColors() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.redColor));
        window.setNavigationBarColor(getResources().getColor(R.color.secondBottom));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_view);

        Intent intent = getIntent();
        action = intent.getAction();

        prefs = ServicePrefs.getInstance(this);

        // Setting bar colours on the window needs API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            applySystemBarColors();

        boolean isPinActivated = prefs.isPinEnabled();
        // Biometrics are tried only when verifying, not while a PIN is being created or replaced.
        if (action.contentEquals("pin_verify")) {
            checkBiometricAvailability(isPinActivated);
        }

        // Initialize Ad
        if (AppUtils.isConnected(this)) {
            //Init Banner Ads
            BannerAdHelper banner = new BannerAdHelper(this);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            banner.loadBanner(adContainer, AdConfig.pinBannerId);
            AdConfig.adNetwork.contains("ad");
        }

        //PIN View
        final Pinview pinview = findViewById(R.id.pinview);
        pinview.setPinBackgroundRes(R.drawable.sample_background);
        if (!isPinActivated) {
            pinview.setFocusable(true);
        }
        pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
            // Fires once the last box is filled. The three action strings are distinct, so at most
            // one branch below runs, and an unknown action does nothing with the entry.
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {

                if (action.contentEquals("first_pin")) {
                    prefs.putString("pin", pinview.getValue());
                    Toast.makeText(PinViewActivity.this, pinview.getValue(), Toast.LENGTH_SHORT).show();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }

                if (action.contentEquals("pin_verify")) {
                    String lastSet = prefs.getString("pin");
                    // This is an exact string match against the stored PIN. On a mismatch the
                    // boxes are cleared for another try and the activity stays open.
                    if (lastSet.contentEquals(pinview.getValue())) {
                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        pinview.clearValue();
                        pinview.setFocusable(true);
                        Toast.makeText(PinViewActivity.this, "Invalid Pin", Toast.LENGTH_SHORT).show();
                    }
                }

                if (action.contentEquals("pin_CHANGE")) {
                    // Replaces the stored PIN with the new entry. SettingsActivity reads RESULT_OK
                    // under request code 5 as "PIN Changed".
                    prefs.putString("pin", pinview.getValue());
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
    }
}
