/*
 * Extends a basic user profile with in-game data: seat place, hand of cards, ready flag and
 * remaining active time.
 */
package com.mirator.gdx_core.util.beans.game;

import com.mirator.gdx_core.util.beans.base.BaseUserProfile;

import java.util.ArrayList;

public class PlayerProfile extends BaseUserProfile {


    public PlayerProfile() {
    }

    /**
     * Copies id, name and avatar from the given profile; the hand list is assigned by reference.
     */
    public PlayerProfile(BaseUserProfile profile, int place, ArrayList<Card> hand) {
        super(profile.id, profile.name, profile.avatar);
        this.place = place;
        this.hand = hand;
    }

    public boolean ready = false;

    public int place;

    public ArrayList<Card> hand;

    public int activeTimeLeft = 0;
}
