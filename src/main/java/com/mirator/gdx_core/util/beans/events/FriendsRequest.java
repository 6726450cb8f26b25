/*
 * Event holding the text of a friends request.
 */
package com.mirator.gdx_core.util.beans.events;

public class FriendsRequest {
    public String text;

    public FriendsRequest(String text) {
        this.text = text;
    }
}
