/*
 * Android service whose only reaction to a token refresh is to start RegistrationIntentService
 * with an explicit intent, leaving the registration work to that service; both the constructor and
 * the callback also log under one tag.
 */
package com.mirator.gcm;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.lorlemex.gdxug.gcm.RegistrationIntentService;

/* restarts registration when the instance ID token is refreshed */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "InstanceIDService";

    public MyInstanceIDListenerService() {
        Log.i(TAG,"started");
    }

    @Override
    public void onTokenRefresh() {
        Log.i(TAG,"onTokenRefresh");
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
