/*
 * Requests the weekly top list by reward with GET, from whichever server origin GameConnector
 * holds when the instance is created.
 */
package com.lorlemex.gdxug.net.http;

import com.badlogic.gdx.Net;
import com.mirator.gdx_core.net.websocket.GameConnector;

public class TopByRewardWeekly extends HttpBaseCommand {

	public TopByRewardWeekly(HttpAsyncResponse delegate) {
        super(GameConnector.getDefault().getServerHttpOrigin() + "/api/top/week/reward", delegate, Net.HttpMethods.GET);
	}
	
}
