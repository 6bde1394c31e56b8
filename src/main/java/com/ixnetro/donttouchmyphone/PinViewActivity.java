/*
 * Shows a PIN entry screen whose behaviour depends on the launching intent's action. "first_pin"
 * and "pin_CHANGE" store whatever is entered under the "pin" key, while "pin_verify" compares the
 * entry with the stored value. When verifying and the isPinEnabled flag is set, a biometric prompt
 * is offered first. Every success path sets RESULT_OK and finishes, so the caller learns the
 * outcome through onActivityResult, while a wrong PIN clears the field and keeps the screen open.
 * onCreate reads the action and the shared ServicePrefs once, and the PIN listener and biometric
 * callbacks read those fields later.
 */
package com.ixnetro.donttouchmyphone;

import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import prefs.ServicePrefs;

import androidx.core.content.ContextCompat;

import com.goodiebag.pinview.Pinview;
import com.i2hammad.admanagekit.admob.NativeBannerMedium;

import java.util.concurrent.Executor;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

public class PinViewActivity extends AppCompatActivity {
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Main-thread executor, so the biometric callbacks below can show toasts and call finish
     * directly.
     */
    private Executor executor;
    ServicePrefs prefs;
    String action;


    /**
     * Builds the prompt and its callbacks on each call and shows it at once; it is reached only
     * through checkBiometricStatus when the device reports BIOMETRIC_SUCCESS.
     */
    private void startBiometricAuth() {

        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(PinViewActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            // Called when the prompt closes without success, including cancel and the "Use App
            // Password" button; the activity stays open so the PIN can be typed instead.
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                Toast.makeText(PinViewActivity.this, "Authentication Error", Toast.LENGTH_SHORT).show();
            }

            // Called for each rejected attempt while the prompt stays open, so this toast can
            // appear several times.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

                Toast.makeText(PinViewActivity.this, "Authentication Failure", Toast.LENGTH_SHORT).show();
            }

            // Ends the screen the same way as a correct PIN, with RESULT_OK and an empty intent.
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(PinViewActivity.this, "Authentication succeed...!", Toast.LENGTH_SHORT).show();
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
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

    public void onPrepare() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Does nothing when isEnabled is false. Otherwise it maps the device status either to the
     * prompt or to a toast; any status not listed here falls through the switch with no message
     * and leaves only PIN entry.
     */
    private void checkBiometricStatus(boolean isEnabled) {
        BiometricManager biometricManager = BiometricManager.from(this);
        if (isEnabled) {
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                startBiometricAuth();
                break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Toast.makeText(this, "Biometric features are currently unavailable", Toast.LENGTH_SHORT).show();
                break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Toast.makeText(this, "Biometric features are available but not enrolled!", Toast.LENGTH_SHORT).show();
                break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Toast.makeText(this, "Biometric features are currently unavailable.", Toast.LENGTH_SHORT).show();
                break;

            }
    }
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_pin_login);
        final View background = findViewById(R.id.parentPanel);
        ViewCompat.setOnApplyWindowInsetsListener(background, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The activity must be started with an action, because each contentEquals call below is
        // made on this value and throws on null.
        action = getIntent().getAction();
        prefs = ServicePrefs.getInstance(this);
        int apiLevel = Build.VERSION.SDK_INT;
        onPrepare();
        //check fingerPrint/ face unlock availability
        boolean isFingerEnabled = prefs.isPinEnabled();
        // Biometrics are offered only when verifying, never while setting or changing a PIN.
        if (action.contentEquals("pin_verify")) {
            checkBiometricStatus(isFingerEnabled);
        }
        ((NativeBannerMedium) findViewById(R.id.ad_view)).loadNativeBannerAd(this, "ca-app-pub-0000000000000000/0000000001", true);
        //For contrast on the back buttons
        if (apiLevel >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }

        Pinview pin = findViewById(R.id.pinview);
        pin.setPinBackgroundRes(R.drawable.button_grey);
        if (!isFingerEnabled) {
            // With the flag on, the view keeps its default focus state while the prompt is shown;
            // a failed PIN check makes it focusable later.
            pin.setFocusable(true);
        }
        pin.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {
                // Runs once all digits are filled. The three action checks are separate ifs, but
                // the action strings differ, so at most one branch runs per entry.
                if (action.contentEquals("first_pin")) {
                    prefs.putString("pin", pinview.getValue());
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
                if (action.contentEquals("pin_verify")) {
                    // Both values are compared as text; a mismatch clears the digits and
                    // re-enables focus so another attempt can be typed without leaving the screen.
                    if (prefs.getString("pin").contentEquals(pinview.getValue())) {
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        pinview.clearValue();
                        pinview.setFocusable(true);
                        Toast.makeText(PinViewActivity.this, "Invalid Pin", Toast.LENGTH_SHORT).show();
                    }

                }
                if (action.contentEquals("pin_CHANGE")) {
                    prefs.putString("pin", pinview.getValue());
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

    }

}
