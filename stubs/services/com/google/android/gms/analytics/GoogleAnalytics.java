// Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics: hands out trackers that log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private final Context context;
    private boolean dryRun;
    private int dispatchPeriod;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
        Log.i(TAG, "dryRun=" + dryRun);
    }

    public void setLocalDispatchPeriod(int seconds) {
        this.dispatchPeriod = seconds;
        Log.i(TAG, "localDispatchPeriod=" + seconds);
    }

    /**
     * The real method configures the tracker from this XML resource; the stub only takes its entry
     * name as a label.
     */
    public Tracker newTracker(int configResId) {
        String config = context.getResources().getResourceEntryName(configResId);
        Log.i(TAG, "newTracker " + config + " dryRun=" + dryRun + " dispatchPeriod=" + dispatchPeriod);
        return new Tracker(config);
    }
}
