/*
 * Shows a face-down card with the number of cards left beside it, inside one table that can rotate
 * as a whole. setCount keeps the field and the label in step. onCardGone lowers the count by one
 * and returns a new card actor placed and turned to match the deck, for the caller to add and
 * animate. highlightAnimation bounces the deck twice, and a flag stops a second bounce from
 * starting while one runs.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.game.Card;

public class CardDeck extends Table {
	private boolean hintsAnimationRunning = false;
	Image back;
	Skin cardsSkin;
	float cardWidth, cardHeight;
	TextView countTextView;
	int count;

	public CardDeck(Skin skin, Skin cardsSkin, float cardWidth, float cardHeight) {
		super(null);
		// Transform is needed so the rotation and the centre origin set below apply to the drawn
		// children; without it the table's rotation has no effect.
		setTransform(true);
		this.cardsSkin = cardsSkin;
		this.cardHeight = cardHeight;
		this.cardWidth = cardWidth;

		countTextView = new TextView("", skin, "default");
		countTextView.setFontScale(SizingHelper.fontSizeMedium);
		back = new Image(cardsSkin.getDrawable("back"));
		add(back).size(cardWidth, cardHeight);
		add(countTextView).right().bottom();
		setOrigin(Align.center);
	}

	@Override
	public void setRotation(float degrees) {
		super.setRotation(degrees);
		// Counter-rotates the label so the number stays upright; a deck at 90 degrees gives the
		// label -90.
		countTextView.setRotation(-degrees);
	}

	public void setCount(int count) {
		this.count = count;
		// A count of zero or below shows an empty label rather than "0" or a negative number.
		if (count <= 0) {
			countTextView.setText("");
		} else {
			countTextView.setText(count + "");
		}
	}

	/**
	 * Each call lowers the count by one, even past zero. The card is placed one full deck width
	 * left of and one full height below the deck's own position.
	 */
	public UnoCard onCardGone(Card card) {
		UnoCard cardActor = UnoCard.create(cardsSkin, card);
		setCount(this.count - 1);
		cardActor.setRotation(getRotation());
		cardActor.setPosition(getX() - getWidth(), getY() - getHeight());
		return cardActor;
	}

	public void highlightAnimation() {
		// Cleared only by the runnable at the end of the sequence, so calls made during a bounce
		// are dropped.
		if (hintsAnimationRunning)
			return;
		hintsAnimationRunning = true;
		// The targets are fixed at call time. Each bounce rises a fifth of a card height in 0.3s
		// and returns in 0.3s, so two bounces take 1.2s.
		SequenceAction sequenceAction = Actions.sequence(Actions.moveTo(getX(), getY() + SizingHelper.cardHeight / 5, 0.3f),
				Actions.moveTo(getX(), getY(), 0.3f));
		RunnableAction runnableAction = new RunnableAction();
		runnableAction.setRunnable(new Runnable() {
			@Override
			public void run() {
				hintsAnimationRunning = false;
			}
		});
		addAction(Actions.sequence(Actions.repeat(2, sequenceAction), runnableAction));
	}
}
