/*
 * Posts to the same user relations endpoint that UserRelations fetches, passing on the raw
 * "response" value without updating any cache.
 */
package com.lorlemex.gdxug.net.http;

import com.badlogic.gdx.Net;
import com.mirator.gdx_core.net.websocket.GameConnector;

public class UserrelationsListCommand extends HttpBaseCommand {
    public UserrelationsListCommand(HttpAsyncResponse delegate) {
        super(GameConnector.getDefault().getServerHttpOrigin() + "/api/userrelations/get", delegate, Net.HttpMethods.POST);
    }
}
