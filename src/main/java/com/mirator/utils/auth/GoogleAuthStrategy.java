/*
 * Signs in with a Google account. The ID token captured from the signed-in account is sent to the
 * auth server's Google endpoint together with the device's ANDROID_ID, and the shared BaseStrategy
 * logic handles the reply.
 */
package com.mirator.utils.auth;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.mirator.gdx_core.util.beans.user.UserProfile;
import com.mirator.gdx_core.util.handler.UIObjectErrCallback;
import com.mirator.utils.net.http.HttpCallbackClient;

import org.json.simple.JSONObject;

public class GoogleAuthStrategy extends BaseStrategy {
    public static final int activityResultCode = 123;

    private String accountName;
    private String idToken;

    public GoogleAuthStrategy(final GoogleSignInAccount account, final Activity activity,
                              final UIObjectErrCallback<String, UserProfile> callback) {
        super(activity, callback);
        accountName = account.getDisplayName();
        idToken = account.getIdToken();
    }

    /**
     * No real work happens off the main thread: the token was already read in the constructor and
     * is only passed on to onPostExecute.
     */
    @Override
    protected String doInBackground(String... strings) {
        Log.i(TAG, "accountName " + accountName);
        Log.i(TAG, "idToken " + (idToken != null ? "received" : "null"));
        return idToken;
    }

    /**
     * Runs on the main thread after doInBackground. The anonymous client forwards failures to
     * onHttpError and successes to onResponse.
     */
    @Override
    protected void onPostExecute(String token) {
        Log.i(TAG, "token from google oauth2: " + (token != null ? "received" : "null"));
        String deviceID = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.i(TAG, "android_id: " + deviceID);

        new HttpCallbackClient(_defAuthSrv + "/auth/google-oauth2/signin") {
            @Override
            public void onFail(int code, JSONObject respData) {
                onHttpError(code, respData);
            }

            @Override
            public void onOk(int code, JSONObject respData) {
                onResponse(respData);
            }

        }.post("t", token, "deviceID", deviceID);
    }
}
