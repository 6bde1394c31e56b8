/*
 * Follows the app's launch chain the way a user's tap would: it starts the launcher activity, then
 * runs the main looper for six simulated seconds so timed forwards fire. It then starts whichever
 * activity was requested next, until none is. Finally it prints the visible text of the last
 * screen and draws its decor view into a PNG.
 */
package com.ixnetro.donttouchmyphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README.md): runs the app in its host, Robolectric, as a user starts it, and
 * prints the screen it reaches from the launcher; target/screen.png is a picture of that screen.
 * The test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Startup initializers have to run before the first activity, as they would in a real
        // launch.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ixnetro.donttouchmyphone.androidx-startup");
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        while (intent != null) {
            // The activity class is resolved from the intent's component name, and the same intent
            // is passed on so its extras reach the activity.
            front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("Started " + front.getClass().getName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // Returns null when the activity started nothing, which ends the loop.
            intent = shadowOf(front).getNextStartedActivity();
        }
        System.out.println("In front: " + front.getClass().getName());
        print(front.getWindow().getDecorView());
        View root = front.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; drawing real pixels relies on the
        // NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }

    /**
     * Walks the view tree depth-first in child order and prints each non-empty TextView indented
     * by two spaces; an invisible view is skipped with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
