/*
 * Pairs a conversation message with a notification body and conversation id; the message itself is
 * Serializable too, so the event can be serialized.
 */
package com.mirator.gdx_core.util.beans;

import java.io.Serializable;

public class ConversationMessageEvent implements Serializable {
    public ConversationMessage data;
    public String notificationBody;
    public long convId;

    public ConversationMessageEvent(ConversationMessage data, String notificationBody, long convId) {
        this.data = data;
        this.notificationBody = notificationBody;
        this.convId = convId;
    }
}
