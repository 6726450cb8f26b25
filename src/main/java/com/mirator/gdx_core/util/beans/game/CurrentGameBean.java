/*
 * Keeps the state of the running game in one shared instance, including player profiles keyed by
 * id, options, turn queue, last card and various flags. The game id is not held in a field. It is
 * read from and written to the storage adapter under the room:id key. As a result, clear() resets
 * only that stored id and leaves every other field as it was.
 */
package com.mirator.gdx_core.util.beans.game;

import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.beans.BaseGameBeanImpl;

import java.util.ArrayList;
import java.util.HashMap;

public class CurrentGameBean extends BaseGameBeanImpl {

    private static CurrentGameBean ourInstance = new CurrentGameBean();

    public static CurrentGameBean getInstance() {
        return ourInstance;
    }

    public volatile HashMap<Long, PlayerProfile> profiles = new HashMap<Long, PlayerProfile>();

    public boolean isReadyCmdReceived = false;

    public int readyTimeElapsed;

    public int state;

    public volatile GameOptions options;

    public long deck;

    public String direction; // or null

    public Card lastCard; // or null

    public HashMap<Integer, Boolean> features = new HashMap<Integer, Boolean>();

    public ArrayList<Long> queue;

    public boolean daylyGiftAcquiringTryed = false;

    public boolean canSayUno = false;

    public long skipId = 0;

    public long penaltyId = 0;

    public boolean showAdAfterGameEnd = false;

    public int gamesInSerie = 0;

    /**
     * Clear {@link CurrentGameBean} object
     */
    public void clear() {
        // Zero is written to storage as the cleared game id.
        this.setCurrentGameId(0);
    }

    @Override
    public long getCurrentGameId() {
        return BeanStoreManager.getStorageAdapter().getLong("room:id");
    }

    @Override
    public void setCurrentGameId(long currentGameId) {
        BeanStoreManager.getStorageAdapter().putLong("room:id", currentGameId);
    }
}
