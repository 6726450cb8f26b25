/*
 * Carries the settings of a game to create or join: bet, speed, player count, invited ids and
 * three rule switches.
 */
package com.mirator.gdx_core.util.beans.game;

import com.mirator.gdx_core.util.beans.internal.UserSettings;

import java.io.Serializable;

public class GameOptions implements Serializable {

    public long bet;

    public long speed;

    public long players;

    public long[] invited;

    public boolean penalties;

    public boolean uno_0_7;

    public boolean intervention;

    public GameOptions() {

    }

    /**
     * Leaves invited null; only the settings constructor sets it.
     */
    public GameOptions(long bet, long speed, long players, boolean penalties, boolean uno_0_7, boolean intervention) {
        this.bet = bet;
        this.speed = speed;
        this.players = players;
        this.penalties = penalties;
        this.uno_0_7 = uno_0_7;
        this.intervention = intervention;
    }

    /**
     * Speed, player count and the rule switches come from the user's settings, while bet and
     * invited ids come from the caller; the int speed widens to long.
     */
    public GameOptions(UserSettings settings, long bet, long[] invited) {
        this.bet = bet;
        this.speed = settings.speed;
        this.players = settings.players;
        this.invited = invited;
        this.penalties = settings.penalties;
        this.uno_0_7 = settings.uno_0_7;
        this.intervention = settings.intervention;
    }

    @Override
    public String toString() {
        // Only bet, speed and players are printed; invited and the rule switches are left out.
        return "GameOptions{" +
                "bet=" + bet +
                ", speed=" + speed +
                ", players=" + players +
                '}';
    }
}
