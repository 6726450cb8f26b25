/*
 * Requests the overall top list by reward with GET, from whichever server origin GameConnector
 * holds when the instance is created.
 */
package com.lorlemex.gdxug.net.http;

import com.badlogic.gdx.Net;
import com.mirator.gdx_core.net.websocket.GameConnector;

public class TopByRewardOverall extends HttpBaseCommand {

	public TopByRewardOverall(HttpAsyncResponse delegate) {
        super(GameConnector.getDefault().getServerHttpOrigin() + "/api/top/reward", delegate, Net.HttpMethods.GET);
    }

}
