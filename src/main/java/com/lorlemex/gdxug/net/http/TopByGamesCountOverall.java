/*
 * Requests the overall top list by games count with GET, from whichever server origin
 * GameConnector holds when the instance is created.
 */
package com.lorlemex.gdxug.net.http;

import com.badlogic.gdx.Net;
import com.mirator.gdx_core.net.websocket.GameConnector;

public class TopByGamesCountOverall extends HttpBaseCommand {
    public TopByGamesCountOverall(HttpAsyncResponse delegate) {
        super(GameConnector.getDefault().getServerHttpOrigin() + "/api/top/games", delegate, Net.HttpMethods.GET);
    }
}
