// Stand-in for Google Mobile Ads' OnPaidEventListener (the ad service is not rebuilt here; see README.md).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
