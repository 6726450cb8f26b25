/*
 * Handles one parsed JSON message routed to it by command name.
 */
package com.mirator.gdx_core.net.websocket;

import org.json.simple.JSONObject;

public interface JsonCommandListener {
    void onCommand(JSONObject object);
}
