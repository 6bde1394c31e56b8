// Stand-in for Google Mobile Ads' LoadAdError (the ad service is not rebuilt here; see README.md).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain, AdError cause, Object responseInfo) {
        super(code, message, domain);
    }
}
