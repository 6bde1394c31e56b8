package analytics;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts Firebase from the options in the app's resources.
 */
public final class Analytics {

    public static void initialize(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
