/*
 * Tests the start-up path: the splash screen, the first-run wizard, and the "welcome" preference
 * that chooses between them. The splash initialises MobileAds and Firebase and waits for its
 * app-open ad. On a first run it opens the wizard once the ad is dismissed; on later runs it opens
 * MainActivity. The wizard's finish and skip buttons store "welcome" as false, open the home
 * screen and finish the wizard, so the wizard is shown only until the user completes or skips it
 * once.
 */
package com.ixnetro.donttouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.appopen.AppOpenManager;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.ixnetro.donttouchmyphone.Activities.StepperWizardColor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

    @Test
    public void firstRunOpensTheWizardOnceTheAppOpenAdIsDismissed() {
        // No "welcome" value is stored here, so this is treated as a first run.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("Phone Alarm", ((TextView) splash.get().findViewById(R.id.welcome_message)).getText().toString());
        assertTrue(MobileAds.isInitialized());
        assertEquals(app, FirebaseApp.getInstance().getApplicationContext());
        // Runs the queued looper work, in which the ad is shown and dismissed, before the wizard
        // intent is checked.
        idle(100);
        assertEquals(StepperWizardColor.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // The splash must have recorded the ad impression as well as moved on.
        assertTrue(AppOpenManager.isImpressionRecorded());
    }

    @Test
    public void leavingTheSplashBeforeItsAdLoadsOpensNothing() {
        // The stand-in's ad arrives as soon as the looper runs, so Back comes before onStart here.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        // Back is pressed while the activity is only created; after start and a long idle, no
        // screen may be opened.
        splash.get().onBackPressed();
        splash.start();
        idle(6000);
        assertNull(nextStarted());
    }

    @Test
    public void laterRunsOpenTheHomeScreenAndAResumeAfterAnAdNavigatesOnce() {
        // "welcome" false marks a later run, so the home screen is expected instead of the wizard.
        prefs().edit().putBoolean("welcome", false).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        // Marks an ad impression as already recorded before resume, the state after returning from
        // an ad.
        AppOpenManager.setImpressionRecorded(true);
        splash.resume();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A second pause and resume must not navigate again.
        splash.pause().resume();
        assertNull(nextStarted());
    }

    @Test
    public void wizardShowsFourPagesWithDotsAndFinishesOnTheLastOne() {
        StepperWizardColor wizard = Robolectric.buildActivity(StepperWizardColor.class).setup().get();
        ViewPager pager = wizard.findViewById(R.id.container);
        LinearLayout dots = wizard.findViewById(R.id.indicator);
        View finish = wizard.findViewById(R.id.finish_button);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertEquals("How to Use", ((TextView) pager.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, finish.getVisibility());
        // Moving to the last of the four pages shows the finish button, which stays gone on
        // earlier pages.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, finish.getVisibility());
        int highlight = wizard.getColor(R.color.colorRedBrightNeon);
        // The current page's dot is tinted with the highlight colour in SRC_IN mode.
        assertEquals(new PorterDuffColorFilter(highlight, android.graphics.PorterDuff.Mode.SRC_IN),
                ((ImageView) dots.getChildAt(3)).getColorFilter());
        finish.performClick();
        assertFalse(prefs().getBoolean("welcome", true));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void skipStoresWelcomeAndOpensHome() {
        StepperWizardColor wizard = Robolectric.buildActivity(StepperWizardColor.class).setup().get();
        wizard.findViewById(R.id.skip).performClick();
        assertFalse(prefs().getBoolean("welcome", true));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(wizard.isFinishing());
    }
}
