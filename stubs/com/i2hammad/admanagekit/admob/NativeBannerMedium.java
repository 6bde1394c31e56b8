// Stand-in for AdManageKit's NativeBannerMedium, which no registry here serves (see README.md): a
// native ad slot that loads like BannerAdView.
package com.i2hammad.admanagekit.admob;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public class NativeBannerMedium extends BannerAdView {

    public NativeBannerMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadNativeBannerAd(Activity activity, String adUnitId, boolean useCachedAd) {
        loadBanner(activity, adUnitId);
    }
}
