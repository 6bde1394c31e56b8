/*
 * Shows an animated splash screen, then sends the user to the welcome wizard on first run or to
 * MainActivity otherwise. onStart asks the shared AppOpenManager for an ad with a 5000 ms timeout.
 * A loaded ad is shown and its dismissal triggers navigation, while a failed load navigates at
 * once. onResume also navigates when the manager's impression flag is set, clearing the flag
 * first. navigateNext can therefore be reached from several callbacks, and its isFinishing check
 * makes only the first call open a screen.
 */
package com.ixnetro.donttouchmyphone;

import androidx.core.graphics.Insets;

import consent.ConsentManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import app.appopen.AdLoadCallback;
import app.appopen.AppOpenManager;
import app.appopen.AdDisplayCallback;

import prefs.ServicePrefs;

import androidx.core.content.ContextCompat;

import com.ixnetro.donttouchmyphone.Activities.StepperWizardColor;
import com.google.android.gms.ads.AdError;

import analytics.Analytics;

public final class SplashActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion();
    private ServicePrefs prefs;
    private SharedPreferences defaultPrefs;
    private TextView splashText;

    public static final class Companion {
        private Companion() {
        }
    }

    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * The "welcome" key defaults to true when absent, so a fresh install goes to the wizard until
     * something stores false.
     */
    public final boolean isWelcomePending() {
        return defaultPrefs.getBoolean("welcome", true);
    }

    private final void loadAppOpenAd() {
        // When the application holds no manager, nothing is loaded and this method does not
        // navigate.
        AppOpenManager appOpenManager = MyApplication.instance.appOpenManager;
        if (appOpenManager != null) {
            // Show the app open ad once loaded, otherwise continue to the next screen
            appOpenManager.loadAdWithTimeout(new AdLoadCallback() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    showAppOpenAd();
                }

                @Override
                public void onAdFailedToLoad(AdError error) {
                    super.onAdFailedToLoad(error);
                    // A failed load skips the ad and moves straight on.
                    navigateNext();
                }
            }, 5000L);
        }
    }

    private final void showAppOpenAd() {
        AppOpenManager appOpenManager = MyApplication.instance.appOpenManager;
        if (appOpenManager != null) {
            appOpenManager.showAd(this, new AdDisplayCallback() {
                @Override
                public void onAdDismissed() {
                    super.onAdDismissed();
                    // Navigation waits for the ad to close, so the next screen is not opened
                    // behind it.
                    navigateNext();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return to this screen, and each run begins a new load.
        loadAppOpenAd();
    }

    /**
     * finish() removes the splash from the back stack, so Back does not return to it. Once the
     * splash is finishing (the user left it with Back, or it has navigated), nothing more opens.
     */
    public final void navigateNext() {
        if (isFinishing()) {
            return;
        }
        if (isWelcomePending()) {
            startActivity(new Intent(this, StepperWizardColor.class));
            finish();
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // An empty grantResults array, as from a cancelled request, counts as denied.
            if (!(grantResults.length >= 1) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission is Must To Be Allowed", Toast.LENGTH_LONG).show();
            } else {
                ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before navigating, so a later resume does not act on the same
        // impression.
        if (AppOpenManager.companion.isImpressionRecorded()) {
            AppOpenManager.companion.setImpressionRecorded(false);
            navigateNext();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        EdgeToEdge.enable(this);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen hides the status bar while the splash is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.prefs = ServicePrefs.getInstance(this);
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.splash_screen);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.splash), SplashActivity::applyWindowInsets);
        ConsentManager.gather(this);
        Analytics.initialize(this);
        // Q is the first level that has setNavigationBarContrastEnforced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        this.splashText = findViewById(R.id.welcome_message);
        // The animation is set only when the layout contains the welcome message view.
        if (splashText != null) {
            splashText.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha));
        }
    }
}
