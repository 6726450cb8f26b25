package com.mirator.gdx_core.util.beans.user;

/**
 * Public profile plus the result of the last game.
 */
public class GameResultsBean extends UserProfilePublic {

    /**
     * Profit of the last game
     */
    public long delta1;

}
