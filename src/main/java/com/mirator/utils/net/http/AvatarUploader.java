/*
 * Uploads an image file as the current user's avatar as soon as the object is constructed. The
 * file, the user's token and the user's id go in one multipart POST to /api/upload on the current
 * game server origin. On success, the first URL in the reply becomes the profile's avatar, the
 * profile is passed back through GameConnector, and the delegate receives the URL. Every failure
 * path calls processError with a status code instead. A failure reply that has a body also moves
 * GameConnector on to its next HTTP origin.
 */
package com.mirator.utils.net.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorlemex.gdxug.net.http.HttpBaseCommand;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.beans.user.UserProfile;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class AvatarUploader {
    private String LOG = getClass().getSimpleName();

    public AvatarUploader(String imagePath, final HttpBaseCommand.HttpAsyncResponse delegate) {
        final RequestParams params = new RequestParams();
        final AsyncHttpClient client = new AsyncHttpClient();
        // The connect timeout is in milliseconds, so 60000 allows up to a minute to open the
        // connection.
        client.setConnectTimeout(60000);
        Log.i(LOG, "file " + imagePath + " ConnectTimeout=" + client.getConnectTimeout());
        try {
            // A missing file is only logged, so the request is still sent with token and id but
            // without a file field.
            params.put("file", new File(imagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        final GameConnector connector = GameConnector.getDefault();
        final UserProfile userProfile = connector.getUserProfile();
        params.put("token", userProfile.token);
        params.put("id", userProfile.id);

        Log.i(LOG, "url " + connector.getServerHttpOrigin() + "/api/upload");
        client.post(connector.getServerHttpOrigin() + "/api/upload", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] respBody, Throwable e) {
                if (respBody != null) {
                    try {
                        // The origin switch happens only when a body arrives and decodes. A null
                        // body leaves the current origin in place, but processError is still
                        // called below.
                        String sr = new String(respBody, "UTF-8");
                        Log.i(LOG, "http :   " + statusCode + " " + sr);
                        //try new server in list
                        connector.gotoNextHttpServerOrigin();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Log.i(LOG, "respBody is null " + statusCode);
                }

                delegate.processError(statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] respBody) {
                try {
                    String sr = new String(respBody, "UTF-8");
                    Log.i(LOG, "http " + sr);
                    JSONObject respJson = (JSONObject) JSONValue.parse(sr);

                    // Any non-null err field counts as a failure whatever its value, and is
                    // reported as 500.
                    if (respJson.get("err") != null) {
                        delegate.processError(500);
                        return;
                    }

                    JSONArray picturesArray = (JSONArray) respJson.get("response");
                    JSONObject imageJson = (JSONObject) picturesArray.get(0);
                    String url = (String) imageJson.get("url");

                    Log.i(LOG, "http " + url);
                    if (url != null) {
                        // The profile object returned by the connector is changed in place, then
                        // passed back through updateUserProfile before the delegate is told.
                        userProfile.avatar = url;
                        connector.updateUserProfile(userProfile);
                        delegate.processFinish(url);
                    } else {
                        delegate.processError(500);
                    }

                } catch (Exception e) {
                    // A malformed or empty response lands here and is reported as status 500.
                    e.printStackTrace();
                    delegate.processError(500);
                }
            }
        });
    }
}
