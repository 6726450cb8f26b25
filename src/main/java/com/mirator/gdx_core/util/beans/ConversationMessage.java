/*
 * A conversation message: sender uid, name, content and an optional dt value, read from JSON or
 * left at defaults.
 */
package com.mirator.gdx_core.util.beans;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class ConversationMessage implements Serializable {
    public long dt, uid;
    public String name, content;

    public ConversationMessage() {
    }

    public ConversationMessage(JSONObject messageObject) {
        uid = (long) messageObject.get("uid");
        name = (String) messageObject.get("name");
        content = (String) messageObject.get("content");
        // dt is read only when present and otherwise stays 0, whereas a missing "uid" throws on
        // unboxing.
        if(messageObject.containsKey("dt"))
            dt =(long) messageObject.get("dt");
    }
}
