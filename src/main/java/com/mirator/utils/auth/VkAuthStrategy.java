/*
 * Signs in with a VK access token and user id supplied by the caller. Both are posted with the
 * device's ANDROID_ID to the auth server's VK endpoint, and BaseStrategy handles the reply.
 */
package com.mirator.utils.auth;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.mirator.gdx_core.util.beans.user.UserProfile;
import com.mirator.gdx_core.util.handler.UIObjectErrCallback;
import com.mirator.utils.net.http.HttpCallbackClient;

import org.json.simple.JSONObject;

public class VkAuthStrategy extends BaseStrategy {
    public static final int activityResultCode = 10485;
    private String accountToken;
    private String userId;

    public VkAuthStrategy(String accountToken, Activity activity, String userId,
                          final UIObjectErrCallback<String, UserProfile> callback) {
        super(activity, callback);
        this.accountToken = accountToken;
        this.userId = userId;
    }

    /**
     * Returns the stored token unchanged; onPostExecute ignores its argument and reads the field
     * directly.
     */
    @Override
    protected String doInBackground(String... strings) {
        return accountToken;
    }

    @Override
    protected void onPostExecute(String token) {
        Log.i(TAG, "accountToken " + (accountToken != null ? "received" : "null"));
        // Read on the main thread here, unlike the local strategies, which read it in
        // doInBackground.
        String deviceID = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        new HttpCallbackClient(_defAuthSrv + "/auth/vk/signin") {
            @Override
            public void onFail(int code, JSONObject respData) {
                onHttpError(code, respData);
            }

            @Override
            public void onOk(int code, JSONObject respData) {
                onResponse(respData);
            }

        }.post("access_token", accountToken, "userId", userId, "deviceID", deviceID);
    }
}
