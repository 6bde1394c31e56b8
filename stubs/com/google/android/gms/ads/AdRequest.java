// Stand-in for Google Mobile Ads' AdRequest (the ad service is not rebuilt here; see README.md).
package com.google.android.gms.ads;

public class AdRequest {

    /** The request that the SDK's loaders take. */
    public AdRequest a() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
