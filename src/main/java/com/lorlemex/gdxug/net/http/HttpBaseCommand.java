/*
 * Sends an HTTP request through libGDX's asynchronous networking and hands the parsed JSON to a
 * callback. Creating an instance issues the request, so subclasses only fix a URL and method. Both
 * the constructor and rawJsonRequest build form-style content from name/value pairs plus the
 * stored auth token, then parse the body as a JSON object. The constructor passes on only the
 * "response" member, while rawJsonRequest passes the whole object. A non-200 status, an unparsable
 * or non-object body, or a transport failure goes to processError, and every such path except
 * cancellation also makes the shared GameConnector switch to its next HTTP server origin.
 */
package com.lorlemex.gdxug.net.http;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.BeanStoreManager;

import java.util.Arrays;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class HttpBaseCommand {
    /**
     * The tag is the runtime class's simple name, so subclasses such as ServersList log under
     * their own name.
     */
    private String LOG = getClass().getSimpleName();

    public enum RequestType {
        GET, POST
    }

    /**
     * processError receives a real HTTP status, 415 for a body that is not a JSON object, 503 for
     * cancellation, or ERROR_HTTP_REQUEST_FAILED (-1), which no HTTP status can match.
     */
    public interface HttpAsyncResponse<T> {
        int ERROR_HTTP_REQUEST_FAILED = -1;

        void processFinish(T result);

        void processError(int errorCannotContinue);
    }

    /**
     * The delegate is raw-typed, so its processFinish gets whatever value the "response" member
     * holds, for example a JSONArray for the user relation endpoints, and its declared type
     * argument must match that value.
     */
    public HttpBaseCommand(final String url, final HttpAsyncResponse delegate, String httpMethod, String... urlParams) {
        Net.HttpRequest request = __prepareRequest(url, httpMethod, urlParams);

        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                int statusCode = httpResponse.getStatus().getStatusCode();
                Gdx.app.log(LOG, url + " HTTP Request status: " + statusCode);

                // Any status other than 200 counts as a failure, including other 2xx codes such as
                // 204.
                if (statusCode != HttpStatus.SC_OK) {
                    Gdx.app.log(LOG, "An error ocurred since statusCode is not OK");
                    GameConnector.getDefault().gotoNextHttpServerOrigin();
                    delegate.processError(statusCode);
                    return;
                }

                // Get data from the HttpResponse
                JSONObject json;
                try {
                    // A body that is valid JSON but not an object, such as a top-level array,
                    // fails the cast with ClassCastException and lands in the catch below.
                    json = (JSONObject) JSONValue.parse(httpResponse.getResultAsString());
                } catch (Exception error) {
                    error.printStackTrace();
                    delegate.processError(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE);
                    GameConnector.getDefault().gotoNextHttpServerOrigin();
                    return;
                }
                // json-simple's JSONValue.parse returns null for malformed text instead of
                // throwing, so this case needs its own check.
                if (json == null) {
                    delegate.processError(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE);
                    GameConnector.getDefault().gotoNextHttpServerOrigin();
                    return;
                }

                // For a body such as {"response":[...]} the delegate gets the array, while a body
                // without a "response" member takes the else branch.
                Object res = json.get("response");
                Gdx.app.log(LOG, url + " " + json.toJSONString());

                if (res != null) {
                    if (delegate != null) {
                        delegate.processFinish(res);

                    }
                } else {
                    GameConnector.getDefault().gotoNextHttpServerOrigin();
                    // statusCode is 200 on this path, so a body lacking "response" is reported
                    // with code 200.
                    delegate.processError(statusCode);
                }
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log(LOG, "failed " + url + " " + t.getMessage());
                // -1 marks a failure that produced no HTTP status at all, such as a connection
                // error.
                delegate.processError(HttpAsyncResponse.ERROR_HTTP_REQUEST_FAILED);
                GameConnector.getDefault().gotoNextHttpServerOrigin();
            }

            @Override
            public void cancelled() {
                // Cancellation reports 503 and, unlike the other error paths, leaves the current
                // server origin in place.
                delegate.processError(HttpStatus.SC_SERVICE_UNAVAILABLE);
            }
        });
    }

    /**
     * urlParams must alternate name and value. For example, {"target","42"} gives the content
     * "target=42&token=<auth token>&". An odd count makes the loop read past the end and throw
     * ArrayIndexOutOfBoundsException. Names and values are appended exactly as given.
     */
    private Net.HttpRequest __prepareRequest(String url, String type, String ... urlParams) {
        Net.HttpRequest request = new Net.HttpRequest(type);
        request.setUrl(url);
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < urlParams.length; i += 2) {
            strBuilder.append(urlParams[i]);
            strBuilder.append("=");
            strBuilder.append(urlParams[i + 1]);
            strBuilder.append("&");
        }
        // Parameters without the auth token, for logging
        String params = strBuilder.toString();
        request.setContent(strBuilder.append("token=").append(BeanStoreManager.getAuthToken()).append("&").toString());

        Gdx.app.log(LOG, "run ");
        Gdx.app.log(LOG, "run " + url + " " + params);
        Gdx.app.log(LOG, "run " + params);
        // The timeout is in milliseconds, here five seconds.
        request.setTimeOut(5000);
        return request;
    }

    /**
     * Provides raw JSONObject response
     */
    public static void rawJsonRequest(String serviceHttpOrigin, final HttpAsyncResponse<JSONObject> delegate, String httpMethod, String... urlParams) {

        // Builds the content exactly as __prepareRequest does, including the token, but without
        // logging; serviceHttpOrigin is used as the full request URL.
        Net.HttpRequest request = new Net.HttpRequest(httpMethod);
        request.setUrl(serviceHttpOrigin);
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < urlParams.length; i += 2) {
            strBuilder.append(urlParams[i]);
            strBuilder.append("=");
            strBuilder.append(urlParams[i + 1]);
            strBuilder.append("&");
        }
        request.setContent(strBuilder.append("token=").append(BeanStoreManager.getAuthToken()).append("&").toString());
        request.setTimeOut(5000);

        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                int statusCode = httpResponse.getStatus().getStatusCode();
                Gdx.app.log("", serviceHttpOrigin + " HTTP Request status: " + statusCode);

                if (statusCode != HttpStatus.SC_OK) {
                    Gdx.app.log("HttpBaseCommand", "An error ocurred since statusCode is not OK");
                    GameConnector.getDefault().gotoNextHttpServerOrigin();
                    delegate.processError(statusCode);
                    return;
                }

                // Get data from the HttpResponse
                JSONObject json;
                try {
                    json = (JSONObject) JSONValue.parse(httpResponse.getResultAsString());
                } catch (Exception error) {
                    error.printStackTrace();
                    delegate.processError(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE);
                    GameConnector.getDefault().gotoNextHttpServerOrigin();
                    return;
                }
                if (json == null) {
                    delegate.processError(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE);
                    GameConnector.getDefault().gotoNextHttpServerOrigin();
                    return;
                }
                // The whole object reaches the delegate, so no "response" member is required here.
                Gdx.app.log("HttpBaseCommand", serviceHttpOrigin + " " + json.toJSONString());

                if (delegate != null) {
                    delegate.processFinish(json);

                } else {
                    GameConnector.getDefault().gotoNextHttpServerOrigin();
                    delegate.processError(statusCode);
                }
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log("HttpBaseCommand", "failed " + serviceHttpOrigin + " " + t.getMessage());
                delegate.processError(HttpAsyncResponse.ERROR_HTTP_REQUEST_FAILED);
                GameConnector.getDefault().gotoNextHttpServerOrigin();
            }

            @Override
            public void cancelled() {
                delegate.processError(HttpStatus.SC_SERVICE_UNAVAILABLE);
            }
        });
    }

    /**
     * Adds an element at the end of the array.
     */
    static <T> T[] append(T[] array, T elem) {
        // The result is a new array one slot longer; the argument is not changed, so callers must
        // use the returned array.
        final int N = array.length;
        array = Arrays.copyOf(array, N + 1);
        array[N] = elem;
        return array;
    }

    /**
     * Prepends two elements at the beginning  of the array.
     */
    static <T> T[] prepend(T[] array, T elem1, T elem2) {
        final int N = array.length;
        array = Arrays.copyOf(array, N + 2);
        // System.arraycopy handles overlapping ranges correctly. For example, {a,b} becomes
        // {a,b,null,null} after copyOf, then {a,b,a,b} after the shift, and finally
        // {elem1,elem2,a,b}.
        System.arraycopy(array, 0, array, 2, N);
        array[0] = elem1;
        array[1] = elem2;
        return array;
    }
}
