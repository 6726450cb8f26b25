/*
 * Chat message with id, sender name and text, read from JSON or left at defaults by the empty
 * constructor.
 */
package com.mirator.gdx_core.util.beans;

import org.json.simple.JSONObject;

public class ChatMessage {
    public long id;
    public String name, content;

    public ChatMessage() {
    }

    public ChatMessage(JSONObject messageObject) {
        // The cast needs a Long under "id"; if the key is absent, unboxing throws
        // NullPointerException.
        id = (long) messageObject.get("id");
        name = (String) messageObject.get("name");
        content = (String) messageObject.get("content");
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
