/*
 * Shared base for sign-in tasks that run as an Android AsyncTask. A subclass produces a credential
 * in doInBackground, then in onPostExecute posts it to the auth server and sends the HTTP result
 * to onResponse or onHttpError. onResponse turns an "ok" reply into a UserProfile, stores it in
 * BeanStoreManager and hands it to the callback. Other results reach the callback as an error
 * string. The callback may be null, in which case results are only logged.
 */
package com.mirator.utils.auth;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.beans.user.UserProfile;
import com.mirator.gdx_core.util.handler.UIObjectErrCallback;

import org.json.simple.JSONObject;

public abstract class BaseStrategy extends AsyncTask<String, Void, String> {
    /**
     * Resolved at runtime, so log lines carry the name of the concrete subclass.
     */
    protected String TAG = getClass().getSimpleName();
    protected Activity activity;

    protected UIObjectErrCallback<String, UserProfile> callback;

    public static final String ERR_INVALID_CREDENTIALS = "Invalid Credentials";
    public static final String ERR_FORMAT = "format";
    /**
     * Sent when the HTTP layer reports status 0, which onHttpError treats as having no network
     * connection.
     */
    public static final String ERR_NO_INET = "err0";

    public BaseStrategy(Activity activity,
                        UIObjectErrCallback<String, UserProfile> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static final String _defAuthSrv = "https://auth.example";

    /**
     * The profile is stored before the callback runs, so code in onSuccess can already read it
     * from BeanStoreManager.
     */
    protected void onResponse(JSONObject respData) {
        try {
            Log.w(TAG, "onResponse " + respData.toJSONString());
            String status = (String) respData.get("status");
            if (status.equals("ok")) {
                JSONObject profileJson = (JSONObject) respData.get("profile");
                UserProfile up = new UserProfile(profileJson);
                Log.i(TAG, "acquired profile: " + up.toString());

                BeanStoreManager.putUserProfile(up);
                if (callback != null) {
                    callback.onSuccess(up);
                }
            } else {
                if (callback != null) {
                    String errCode = (String) respData.get("code");
                    callback.onError(errCode);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(ERR_FORMAT);
            }
        }
    }

    protected void onHttpError(final int code, JSONObject respData) {
        if (code == 0) {                      //no internet
            if (callback != null) {
                callback.onError(ERR_NO_INET);
            }
            return;
        }

        Log.i(TAG, "onFail " + code + " " + (respData != null));
        // The finally block runs even after a server code was sent, so a body {"code":"x"} with
        // status 401 produces onError("x") and then onError("err401").
        try {
            if (respData != null) {
                String errCode = (String) respData.get("code");
                if (errCode != null && callback != null) {
                    callback.onError(errCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (callback != null) {
                callback.onError("err" + code);
            }
        }
    }
}
