// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (initialisation only).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "initialize " + appId + " for " + context.getPackageName());
    }
}
