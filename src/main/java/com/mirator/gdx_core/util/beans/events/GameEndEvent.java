/*
 * Event for a game's end, holding the results list, a reason string and a target user id; the list
 * is stored as passed.
 */
package com.mirator.gdx_core.util.beans.events;

import com.mirator.gdx_core.util.beans.user.GameResultsBean;

import java.util.ArrayList;

public class GameEndEvent {
    public ArrayList<GameResultsBean> gameResultsBeans;
    public String reason;
    public long targetUid;

    public GameEndEvent(ArrayList<GameResultsBean> gameResultsBeans, String reason, long targetUid) {
        this.gameResultsBeans = gameResultsBeans;
        this.reason = reason;
        this.targetUid = targetUid;
    }
}
