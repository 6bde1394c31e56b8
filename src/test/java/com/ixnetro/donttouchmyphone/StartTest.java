package com.ixnetro.donttouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsThroughMyApplicationAndShowsTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertNotNull(MyApplication.instance.appOpenManager);
        assertEquals("Don't Touch My Phone", ((TextView) splash.findViewById(R.id.welcome_message)).getText().toString());
    }
}
