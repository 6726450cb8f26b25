/*
 * Adds speed and three rule switches to the base multiplayer settings; GameOptions copies these
 * fields when built from settings.
 */
package com.mirator.gdx_core.util.beans.internal;

import com.mirator.gdx_core.util.beans.BaseMultiplayerGameSettings;

public class UserSettings extends BaseMultiplayerGameSettings {

    public int speed;

    public boolean penalties;

    public boolean uno_0_7;

    public boolean intervention;

    @Override
    public String toString() {
        // bet and players are inherited from the base settings class.
        return "UserSettings{" +
                "bet=" + bet +
                ", speed=" + speed +
                ", players=" + players +
                ", penalties=" + penalties +
                ", uno_0_7=" + uno_0_7 +
                ", intervention=" + intervention +
                '}';
    }
}
