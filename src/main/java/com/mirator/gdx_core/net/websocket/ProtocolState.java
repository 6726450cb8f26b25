package com.mirator.gdx_core.net.websocket;

/**
 * Connection states; the connector starts in NO_INET.
 */
public enum ProtocolState {
    NO_SERVERSLIST,
    /*тот момент когда мы с чем то соединились*/
    CONNECTED,
    DISCONNECTED,
    /*когда долго не приходят данные*/
    DISCONNECTED_TIMEOUT,
    /*нет интернета*/
    NO_INET,
    READY;
}
