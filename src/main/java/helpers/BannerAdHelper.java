/*
 * Creates a banner view for an activity, adds it to the given container, and then starts loading
 * the given ad unit into it.
 */
package helpers;

import android.app.Activity;
import android.view.ViewGroup;

import com.i2hammad.admanagekit.admob.BannerAdView;

/**
 * Puts a banner into a container of the older screens.
 */
public final class BannerAdHelper {
    private final Activity activity;

    public BannerAdHelper(Activity activity) {
        this.activity = activity;
    }

    public void loadBanner(ViewGroup container, String adUnitId) {
        // Created with null attributes and added before loading, so the container holds the banner
        // even if the load fails.
        BannerAdView banner = new BannerAdView(activity, null);
        container.addView(banner);
        banner.loadBanner(activity, adUnitId);
    }
}
