package com.mirator.gdx_core.actors;

/**
 * Implemented by actors that take a card actor handed over to them.
 */
public interface CardAcceptingActor {
	/**
	 * Scale factor shared by every implementation; 1 leaves card sizes unchanged.
	 */
	public static final float cardScaling = 1;
	/**
	 * Method for accepting cards
	 * @param card
	 */
	public void addCard(UnoCard card);
}
