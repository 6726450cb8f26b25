/*
 * Fetches the public server list from a fixed lobby URL using GET.
 */
package com.lorlemex.gdxug.net.http;

import com.badlogic.gdx.Net;

public class ServersList extends HttpBaseCommand {
    public ServersList(HttpAsyncResponse delegate) {
        super("https://game-lobby.example/public/servers/", delegate, Net.HttpMethods.GET);
    }
}
