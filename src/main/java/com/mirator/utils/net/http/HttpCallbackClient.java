/*
 * Wraps one asynchronous HTTP request. The caller builds it with a URL, may attach a file or set
 * retries, then calls post or get with alternating key and value strings. The response handler
 * decodes the body as JSON and calls onOk or onFail. Both hooks are empty here, so an anonymous
 * subclass overrides them to receive the results.
 */
package com.mirator.utils.net.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class HttpCallbackClient {
    private String LOG = getClass().getSimpleName();

    /**
     * Accumulates across calls: attachFile and each post or get add to the same parameters, so a
     * second send repeats the earlier pairs.
     */
    private RequestParams params;
    AsyncHttpClient client = new AsyncHttpClient();

    private String url;

    public HttpCallbackClient(final String url) {
        Log.i(LOG, url);
        this.url = url;

        params = new RequestParams();
    }

    //put all key values here
    public void post(String... args) {
        appendRequestParams(args);

        Log.i(LOG, "POST send " + this.url);
        client.post(this.url, params, getHandler());
    }

    //put all key values here
    public void get(String... args) {
        appendRequestParams(args);
        Log.i(LOG, "GET send " + url);
        client.get(url, params, getHandler());
    }

    private AsyncHttpResponseHandler getHandler() {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] respBody, Throwable throwable) {
                JSONObject respJson = null;

                if (respBody != null) {
                    try {
                        String sr = new String(respBody, "UTF-8");
                        // A failure body that does not decode to a JSON object leaves respJson
                        // null instead of aborting, so onFail still runs.
                        respJson = (JSONObject) JSONValue.parse(sr);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        respJson = null;
                    }
                } else {
                    Log.i(LOG, "respBody is null " + statusCode);
                }

                HttpCallbackClient.this.onFail(statusCode, respJson);
            }

            @Override
            public void onSuccess(int code, Header[] heads, byte[] respBody) {

                // A body that is not a JSON object throws here and is reported through onFail.
                try {
                    // A null body also throws here and is reported through onFail with the success
                    // status code.
                    String sr = new String(respBody, "UTF-8");
                    JSONObject respJson = (JSONObject) JSONValue.parse(sr);
                    HttpCallbackClient.this.onOk(code, respJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    HttpCallbackClient.this.onFail(code, null);
                }
            }
        };
    }

    private RequestParams appendRequestParams(String... args) {
        // Reads args as key and value pairs. A trailing key without a value is dropped, and a pair
        // with a null key is skipped, so post("a","1",null,"2","b") sends only a=1.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i] != null)
                params.put(args[i], args[i + 1]);
        }
        return params;
    }

    /**
     * Must be called before post or get, because those send the parameters right away. Returns
     * false when the library rejects the file as not found.
     */
    public boolean attachFile(String fieldname, String fileToAttach) {
        try {
            params.put(fieldname, new File(fileToAttach));
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setMaxRetriesAndTimeout(int retries, int timeout) {
        client.setMaxRetriesAndTimeout(retries, timeout);
    }

    ///callbacks
    public void onFail(int respCode, JSONObject respData) {
    }

    public void onOk(int code, JSONObject respJson) {
    }
}
