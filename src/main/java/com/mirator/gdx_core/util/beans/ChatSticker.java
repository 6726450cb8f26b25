/*
 * Chat message that keeps the JSON "attachment" string as srcUrl.
 */
package com.mirator.gdx_core.util.beans;

import org.json.simple.JSONObject;

public class ChatSticker extends ChatMessage {
    public String srcUrl;

    public ChatSticker(JSONObject messageObject) {
        super(messageObject);
        srcUrl = (String) messageObject.get("attachment");
    }
}
