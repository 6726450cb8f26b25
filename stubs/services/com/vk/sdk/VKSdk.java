// Stand-in for the VK SDK's com.vk.sdk.VKSdk: login through an activity whose result carries the token.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vk.sdk.api.VKError;

public class VKSdk {
    /** Action of the login activity VKSdk.login starts. */
    public static final String ACTION_LOGIN = "com.vk.sdk.LOGIN";
    /** Request code of the login activity (VKServiceActivity's authorization code in the real SDK). */
    private static final int LOGIN_REQUEST_CODE = 10485;
    private static final String TAG = "VKSdk";

    private static volatile int appId;
    private static volatile String apiVersion;

    public static void initialize(Context context, int vkAppId, String vkApiVersion) {
        appId = vkAppId;
        apiVersion = vkApiVersion;
        Log.i(TAG, "initialize app " + vkAppId + " api " + vkApiVersion + " for " + context.getPackageName());
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", TextUtils.join(",", scope));
        if (apiVersion != null) intent.putExtra("version", apiVersion);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * Handles the login activity's result: extras "access_token" and "user_id" (and optionally
     * "expires_in" in seconds) make the token current and go to onResult; anything else is an error.
     * Returns false for results that are not a VK login's.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        Bundle extras = data != null ? data.getExtras() : null;
        String accessToken = extras != null ? extras.getString("access_token") : null;
        String userId = extras != null ? extras.getString("user_id") : null;
        if (resultCode == Activity.RESULT_OK && accessToken != null && userId != null) {
            long expiresIn = 0;
            String expires = extras.getString("expires_in");
            if (expires != null) {
                try {
                    expiresIn = Long.parseLong(expires);
                } catch (NumberFormatException e) {
                    Log.w(TAG, "bad expires_in " + expires);
                }
            }
            VKAccessToken token = new VKAccessToken(accessToken, userId, expiresIn);
            // The token lasts for this process only; the real SDK also saves it to preferences.
            VKAccessToken.setCurrent(token);
            if (callback != null) callback.onResult(token);
        } else {
            String reason = extras != null ? extras.getString("error") : null;
            VKError error = resultCode == Activity.RESULT_OK
                    ? new VKError(VKError.VK_API_ERROR, reason != null ? reason : "no access token in the login result")
                    : new VKError(VKError.VK_CANCELED, reason != null ? reason : "login cancelled");
            if (callback != null) callback.onError(error);
        }
        return true;
    }
}
