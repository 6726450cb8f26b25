// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: logs every hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    private final String config;
    private String screenName;

    Tracker(String config) {
        this.config = config;
    }

    public void setSessionTimeout(long seconds) {
        Log.i(TAG, config + " sessionTimeout=" + seconds);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i(TAG, config + " autoActivityTracking=" + enabled);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        // Like the real tracker, the current screen name goes with every hit.
        if (screenName != null) hit.put("&cd", screenName);
        hit.putAll(params);
        Log.i(TAG, config + " send " + hit);
    }
}
