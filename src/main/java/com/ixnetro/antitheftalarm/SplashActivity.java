package com.ixnetro.antitheftalarm;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixnetro.donttouchmyphone.Activities.StepperWizardColor;
import com.ixnetro.donttouchmyphone.MainActivity;
import app.appopen.AppOpenAdState;
import app.appopen.AppOpenManager;
import com.ixnetro.donttouchmyphone.R;
import com.google.firebase.FirebaseApp;

import consent.ConsentManager;
import helpers.AppUtils;
import prefs.ServicePrefs;

public class SplashActivity extends AppCompatActivity {
    /**
     * True until navigation has happened. Whichever path navigates first sets it false, so the
     * other does not navigate again.
     */
    boolean navigated = true;
    TextView appNameText;

    SharedPreferences prefs;

    /**
     * After 3000 ms, opens the next screen unless an app-open ad is showing or was shown on
     * splash, or the user has already left the splash with Back. When it was shown on splash,
     * onResume navigates once the user returns from the ad.
     */
    private void navigateAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppOpenManager.isImpressionRecorded()) {
                    return;
                }
                if (!AppOpenAdState.Companion.getInstance().isShowingAd() && navigated && !isFinishing()) {
                    navigated = false;
                    AppOpenManager.setImpressionRecorded(false);

                    // Fetch boolean value from SharedPreferences and navigate accordingly
                    if (prefs.getBoolean("welcome", true)) {
                        startActivity(new Intent(SplashActivity.this, StepperWizardColor.class));
                    } else {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    }
                    // Finishing removes the splash from the back stack, so back does not return to
                    // it.
                    finish();
                }
            }
        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        ServicePrefs.getInstance(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Set your XML layout as the content view
        setContentView(R.layout.activity_splash);

        //Firebase
        FirebaseApp.initializeApp(this);
        ConsentManager.gather(this);
        AppUtils.setupWindow(this);
        AppUtils.setStatusBarColor(this, R.color.colorTop);

        appNameText = findViewById(R.id.txtAppname);
        Animation fadeIn = AnimationUtils.loadAnimation(SplashActivity.this,
                R.anim.fade_transition_animation);
        appNameText.setAnimation(fadeIn);

        // Navigate onward after a delay
        navigateAfterDelay();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1001: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    Toast.makeText(this, "Permission is Must To Be Allowed", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is consumed here and navigated is cleared, so the pending delayed runnable does
        // nothing when it fires.
        if (AppOpenManager.isImpressionRecorded()) {
            AppOpenManager.setImpressionRecorded(false);
            navigated = false;

            // Fetch boolean value from SharedPreferences and navigate accordingly
            Intent intent;
            if (prefs.getBoolean("welcome", true)) {  // Default to "true" if the key is not found
                intent = new Intent(SplashActivity.this, StepperWizardColor.class);
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }
}
