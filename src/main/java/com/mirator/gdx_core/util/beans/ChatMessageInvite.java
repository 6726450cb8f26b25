/*
 * Chat message that also reads a game id and URL from the nested "gameOptions" object.
 */
package com.mirator.gdx_core.util.beans;

import org.json.simple.JSONObject;

public class ChatMessageInvite extends ChatMessage {
    public long gameId;
    public String url;

    public ChatMessageInvite(JSONObject messageObject) {
        super(messageObject);

        JSONObject gameOptions = (JSONObject) messageObject.get("gameOptions");
        // Needs "gameOptions" present with a numeric "id", or this line throws.
        gameId=(long) gameOptions.get("id");
        url = (String) gameOptions.get("url");
    }
}
