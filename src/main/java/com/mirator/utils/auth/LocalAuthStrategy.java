/*
 * Signs in against the auth server's local endpoint, using only the device's ANDROID_ID as
 * identity and sending the given display name and avatar string with it.
 */
package com.mirator.utils.auth;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.mirator.gdx_core.util.beans.user.UserProfile;
import com.mirator.gdx_core.util.handler.UIObjectErrCallback;
import com.mirator.utils.net.http.HttpCallbackClient;

import org.json.simple.JSONObject;

public class LocalAuthStrategy extends BaseStrategy {

    private String accountName;
    private String avatar;

    public LocalAuthStrategy(final String accountName, final String avatar,
                             final Activity activity,
                             final UIObjectErrCallback<String, UserProfile> callback) {
        super(activity, callback);
        this.accountName = accountName;
        this.avatar = avatar;
    }

    /**
     * Reads the ANDROID_ID on the background thread; the result becomes the deviceID argument of
     * onPostExecute.
     */
    @Override
    protected String doInBackground(String... strings) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    protected void onPostExecute(String deviceID) {
        Log.i(TAG, "deviceID : " + deviceID);
        // The post arguments are key and value pairs: deviceID, picture and name, each followed by
        // its value.
        new HttpCallbackClient(_defAuthSrv + "/auth/local/signin") {
            @Override
            public void onFail(int code, JSONObject respData) {
                onHttpError(code, respData);
            }

            @Override
            public void onOk(int code, JSONObject respData) {
                onResponse(respData);
            }
        }.post("deviceID", deviceID, "picture", avatar, "name", accountName);
    }
}
