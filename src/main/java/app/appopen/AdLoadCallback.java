/*
 * Ad load callback whose empty hooks let subclasses override only the outcomes they need.
 */
package app.appopen;

import com.google.android.gms.ads.AdError;

public abstract class AdLoadCallback {

    public void onAdLoaded() {}

    public void onAdFailedToLoad(AdError error) {}

}
