package com.ixnetro.donttouchmyphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import app.appopen.AppOpenManager;

import com.goodiebag.pinview.Pinview;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import state.ServiceState;

/**
 * What every test of the app shares: the app's static state put back as a fresh start leaves it,
 * and short ways to read what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshStart() {
        app = RuntimeEnvironment.getApplication();
        ServiceState.active = false;
        ServiceState.fullChargeActive = false;
        ServiceState.unplugActive = false;
        ServiceState.protectionActive = true;
        com.ixnetro.donttouchmyphone.services.DontTouchService.running = false;
        com.ixnetro.donttouchmyphone.services.DontTouchService.mediaPlayer = null;
        com.ixnetro.donttouchmyphone.batteryfullalarm.Services.AlarmService.alarmActive = false;
        com.ixnetro.antitheftalarm.services.DontTouchService.running = false;
        com.ixnetro.antitheftalarm.services.DontTouchService.mediaPlayer = null;
        com.ixnetro.antitheftalarm.batteryfullalarm.Services.AlarmService.alarmPlaying = false;
        AppOpenManager.setShowingAd(false);
        AppOpenManager.setImpressionRecorded(false);
        // The host plays every sound it is given: one second, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A stored tone that the host can no longer open, as a deleted file. */
    protected Uri goneTone() {
        Uri gone = Uri.parse("content://media/external/audio/media/99");
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, gone), new IOException("gone"));
        return gone;
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types a PIN into the PIN view, one digit per box, as a user does. */
    protected static void type(Pinview pinview, String pin) {
        for (int i = 0; i < pin.length(); i++) {
            ((EditText) pinview.getChildAt(i)).setText(pin.substring(i, i + 1));
        }
    }
}
