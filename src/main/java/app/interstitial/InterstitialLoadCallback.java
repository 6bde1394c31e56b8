package app.interstitial;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Declares no members of its own; everything comes from AdLoadCallback.
 */
public abstract class InterstitialLoadCallback extends AdLoadCallback<InterstitialAd> {}
