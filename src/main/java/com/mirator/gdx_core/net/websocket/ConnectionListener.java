/*
 * Notified when a WebsocketConnector's socket opens or is torn down.
 */
package com.mirator.gdx_core.net.websocket;

public interface ConnectionListener {
    void onConnected();
    void onDisconnected();
}
