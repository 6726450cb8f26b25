/*
 * Callback that receives the JSON reply to a request sent through WebsocketConnector.
 */
package com.mirator.gdx_core.net;

import org.json.simple.JSONObject;

public interface AsyncResponse {
    void processFinish(JSONObject out);
}
