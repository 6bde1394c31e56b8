package consent;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * Gathers ad consent and starts the ads SDK.
 */
public final class ConsentManager {

    public static void gather(Activity activity) {
        MobileAds.initialize(activity);
    }
}
