/*
 * Public bet and player count, both 0 by default.
 */
package com.mirator.gdx_core.util.beans;

public class BaseMultiplayerGameSettings {
    public int bet, players;
}
