/*
 * A private dialog: its id, the other party's id and its message list, built from parts or from a
 * compact JSON object.
 */
package com.mirator.gdx_core.util.beans;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PrivateDialog implements Serializable {

    public long id, withId;
    public ArrayList<ConversationMessage> messages;

    /**
     * dialogId is a boxed Long unboxed into id, so a null dialogId throws NullPointerException;
     * the list is kept as passed.
     */
    public PrivateDialog(long withId, Long dialogId, ArrayList<ConversationMessage> dialogMessages) {
        this.id = dialogId;
        this.withId = withId;
        this.messages = dialogMessages;
    }

    public PrivateDialog(long withId, Long dialogId) {
        this.id = dialogId;
        this.withId = withId;
        this.messages = new ArrayList<>();
    }

    /**
     * JSON keys: "i" is the dialog id, "a" the other party's id, and "m" an array of message
     * objects.
     */
    public PrivateDialog(JSONObject privateConversationObject) {
        this.id = (long) privateConversationObject.get("i");
        this.withId = (long) privateConversationObject.get("a");
        messages = new ArrayList<>();

        JSONArray messagesJsonArray = (JSONArray) privateConversationObject.get("m");
        // Each element is cast to JSONObject and parsed by ConversationMessage; if "m" is missing,
        // the loop throws.
        for (JSONObject messageJsonObject : (Iterable<JSONObject>) messagesJsonArray) {
            messages.add(new ConversationMessage(messageJsonObject));
        }
    }

    /**
     * withId stays 0 with this constructor.
     */
    public PrivateDialog(long id, ArrayList<ConversationMessage> messages) {
        this.id = id;
        this.messages = messages;
    }
}
