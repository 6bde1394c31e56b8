// Stand-in for AdManageKit's BannerAdView, which no registry here serves (see README.md): a banner
// slot that loads through the Google Mobile Ads stand-in and shows the loaded ad as a labelled box.
package com.i2hammad.admanagekit.admob;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class BannerAdView extends FrameLayout {

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadBanner(Activity activity, String adUnitId) {
        MobileAds.deliver(adUnitId, adUnitId, new AdLoadCallback<String>() {
            @Override
            public void onAdLoaded(String ad) {
                TextView label = new TextView(getContext());
                label.setText("Ad");
                removeAllViews();
                addView(label);
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                setVisibility(View.GONE);
            }
        });
    }
}
