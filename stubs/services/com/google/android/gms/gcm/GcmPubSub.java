// Stand-in for Google Cloud Messaging's com.google.android.gms.gcm.GcmPubSub: logs topic subscriptions.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class GcmPubSub {
    private static GcmPubSub instance;

    private final String packageName;

    private GcmPubSub(String packageName) {
        this.packageName = packageName;
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) instance = new GcmPubSub(context.getPackageName());
        return instance;
    }

    /**
     * Only logs, never throws; the real call subscribes over the network and can throw
     * IOException.
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        Log.i("GcmPubSub", packageName + " subscribe " + topic + " token=" + registrationToken
                + (extras != null ? " extras=" + extras : ""));
    }
}
