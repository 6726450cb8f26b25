/*
 * Fetches a GCM registration token on the IntentService worker thread and stores it in the bean
 * store. It then either sends the token over an authenticated GameConnector or saves it in
 * SharedPreferences. Finally it subscribes the token to each topic in TOPICS.
 */
package com.lorlemex.gdxug.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lorlemex.gdxug.R;
import com.lorlemex.gdxug.UnoGame;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.BeanStoreManager;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationService";
    // subscribe to any GCM topics of interest, as defined by the TOPICS constant.
    private static final String[] TOPICS = {
            "global"
    };

    public RegistrationIntentService() {
        super(TAG);
        Log.i(TAG,"start ");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any failure, such as getToken throwing IOException, is only logged; if it happens before
        // sendRegistrationToServer, nothing is stored.
        try {
            Log.i(TAG,"start onHandleIntent");

            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            sendRegistrationToServer(token);
            subscribeTopics(token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToServer(String token) {
        BeanStoreManager.putGCMToken(token);
        // A missing game instance, a missing connector or an unauthenticated one all lead to
        // putToStorage, so the token is kept under gcm_token instead of being sent.
        UnoGame ourInstance = (UnoGame) UnoGame.getInstance();
        if(ourInstance!=null){
            GameConnector connector = ourInstance.getConnector();
            if(connector!=null && connector.isAuth()){
                connector.trySendPushToken(token);
            }else {
                putToStorage(token);
            }
        }else{
            putToStorage(token);
        }
    }

    void putToStorage(String token){
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putString("gcm_token", token);
        edit.apply();
        Log.d(TAG, "putToStorage");
    }

    private void subscribeTopics(String token) throws IOException {
        // With the single entry global this makes one subscribe call to /topics/global; a failure
        // propagates to the catch in onHandleIntent.
        for (String topic : TOPICS) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
