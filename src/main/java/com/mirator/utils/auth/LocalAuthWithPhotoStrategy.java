/*
 * Signs in with the device's ANDROID_ID and a display name, uploading a photo file in the same
 * multipart POST. The request goes to a server origin set by the caller rather than to the default
 * auth server.
 */
package com.mirator.utils.auth;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.mirator.gdx_core.util.beans.user.UserProfile;
import com.mirator.gdx_core.util.handler.UIObjectErrCallback;
import com.mirator.utils.net.http.HttpCallbackClient;

import org.json.simple.JSONObject;

/*
    Auth using own backend and photo file;
        - expect server to respond with UserProfile
*/
public class LocalAuthWithPhotoStrategy extends BaseStrategy {
    private String accountName;
    private String imagePath;

    /**
     * Origin of the auth server. setServerHttpOriginToAuthenticate must be called before the task
     * runs, because onPostExecute builds the endpoint from this field.
     */
    private String url;

    public LocalAuthWithPhotoStrategy(final String accountName, final String filePath,
                                      final Activity activity,
                                      final UIObjectErrCallback<String, UserProfile> callback) {
        super(activity, callback);
        this.accountName = accountName;
        this.imagePath = filePath;
    }

    @Override
    protected String doInBackground(String... strings) {
        return Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    protected void onPostExecute(String deviceID) {
        Log.i(TAG, "deviceID : " + deviceID);
        HttpCallbackClient client = new HttpCallbackClient(url + "/auth/local_v2/signin") {
            @Override
            public void onFail(int code, JSONObject respData) {
                onHttpError(code, respData);
            }

            @Override
            public void onOk(int code, JSONObject respData) {
                onResponse(respData);
            }
        };

        // A missing image file ends the sign-in with ERR_FORMAT and nothing is sent.
        if (!client.attachFile("file", imagePath)) {
            if (callback != null) callback.onError(ERR_FORMAT);
        } else {
            // Zero retries and a 1000 ms timeout, so a failed upload reaches onHttpError quickly
            // instead of being repeated.
            client.setMaxRetriesAndTimeout(0, 1000);
            // The file was attached to the same parameter set above, so this post sends it
            // together with deviceID and name.
            client.post("deviceID", deviceID, "name", accountName);
        }
    }

    public void setServerHttpOriginToAuthenticate(String url) {
        this.url = url;
    }
}
