/*
 * Base for game beans whose subclasses supply the current game id; room type starts as SHARED and
 * is volatile, so writes are seen by other threads.
 */
package com.mirator.gdx_core.util.beans;

public abstract class BaseGameBeanImpl {
    public static final long STATE_WAITING=1, STATE_STARTED=2, STATE_ENDED=3;
    public volatile RoomType roomType=RoomType.SHARED;

    public abstract long getCurrentGameId();

    public abstract void setCurrentGameId(long currentGameId);

    public boolean isInGame() {
        // Any id above 0 counts as in a game; 0 or negative does not.
        return getCurrentGameId()>0l;
    }

    public void setRoomType(RoomType roomType) {
        this.roomType=roomType;
    }

    public enum RoomType {
        SHARED, GAME;
    }
}
