// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd: loads on the main looper
// (failing when the unit id is empty), and when shown closes at once; no real ad is ever displayed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    /** AdRequest.ERROR_CODE_INVALID_REQUEST in the real SDK. */
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final String TAG = "InterstitialAd";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        Log.i(TAG, "created for " + context.getPackageName());
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        final String unitId = adUnitId;
        Log.i(TAG, "loadAd " + unitId + " (" + request.getTestDevices().size() + " test devices)");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A missing unit id is reported through onAdFailedToLoad in this stub; the real
                // loadAd throws IllegalStateException instead.
                if (unitId == null || unitId.isEmpty()) {
                    Log.i(TAG, "failed to load: no ad unit id");
                    if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                loaded = true;
                Log.i(TAG, "loaded " + unitId);
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.i(TAG, "show ignored: not loaded");
            return;
        }
        // An interstitial is shown once; it must be loaded again before the next show.
        loaded = false;
        Log.i(TAG, "shown and closed " + adUnitId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }
}
