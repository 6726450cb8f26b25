/*
 * Sticker message that also keeps the "ref" string from the same JSON.
 */
package com.mirator.gdx_core.util.beans;

import org.json.simple.JSONObject;

public class ReferalMessage extends ChatSticker {
    public String ref;

    public ReferalMessage(JSONObject messageObject) {
        super(messageObject);
        ref = (String) messageObject.get("ref");
    }
}
