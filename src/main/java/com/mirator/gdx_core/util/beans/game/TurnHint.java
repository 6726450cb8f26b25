/*
 * Pairs optional cards with an optional code string as a hint for a turn; either may be null.
 */
package com.mirator.gdx_core.util.beans.game;

public class TurnHint {

    public Card[] cards; //or null

    public String code; //or null

    public TurnHint() {
    }

    public TurnHint(Card[] cards, String code) {
        this.cards = cards;
        this.code = code;
    }

}
