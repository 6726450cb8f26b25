/*
 * Handles a payload of type T routed to it by command name.
 */
package com.mirator.gdx_core.net.websocket;

public interface ObjectCommandListener<T> {
    void onCommand(T object);
}
