/*
 * Event describing a card passing from a source user id to a target user id; the constructor takes
 * the source before the target.
 */
package com.mirator.gdx_core.util.beans.events;

import com.mirator.gdx_core.util.beans.game.Card;

public class CardMove {
    public Card cardToMove;
    public long sourceUserId, targetUserId;

    public CardMove(Card cardToMove, long sourceUserId, long targetUserId) {
        this.cardToMove = cardToMove;
        this.targetUserId = targetUserId;
        this.sourceUserId = sourceUserId;
    }
}
