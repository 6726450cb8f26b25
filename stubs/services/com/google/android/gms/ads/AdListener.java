// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: callbacks with empty bodies.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
