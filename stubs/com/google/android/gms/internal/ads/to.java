// Stand-in for the Google Mobile Ads internal error reporter that app.interstitial.InterstitialLoadTask
// calls (the ad service is not rebuilt here; see README.md): it logs the error under its tag.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public class to {
    public static to c(Context context) {
        return new to();
    }

    public void a(Throwable error, String tag) {
        Log.e(tag, error.getMessage(), error);
    }
}
