// Stand-in for Google Cloud Messaging's com.google.android.gms.gcm.GcmReceiver: forwards a push to the app's RECEIVE service.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent forward = new Intent(ACTION_RECEIVE);
        forward.setPackage(context.getPackageName());
        Bundle extras = intent.getExtras();
        if (extras != null) forward.putExtras(extras);
        // The service that handles RECEIVE in this package is named explicitly, as services must be.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(forward, 0);
        if (services == null || services.isEmpty()) {
            Log.w("GcmReceiver", "no service handles " + ACTION_RECEIVE + " in " + context.getPackageName());
            return;
        }
        forward.setClassName(context.getPackageName(), services.get(0).serviceInfo.name);
        // No wake lock is held here, unlike the real receiver, which starts the service wakefully.
        context.startService(forward);
    }
}
