/*
 * Shows the pile of played cards over a direction arrow that spins when the play direction
 * changes. Cards are kept in a list but are added to the stage itself rather than to this group,
 * so remove() and the removal methods take them off the stage explicitly. The list keeps at most
 * four cards and drops the oldest. The placement methods centre each card on this group's bounds
 * at cardWidth and cardHeight times cardScaling, either at once or over 0.7 seconds.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;
import com.mirator.gdx_core.util.beans.game.Card;

import java.util.ArrayList;
import java.util.Random;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.mirator.gdx_core.util.SizingHelper.cardHeight;
import static com.mirator.gdx_core.util.SizingHelper.cardWidth;
import static com.mirator.gdx_core.util.SizingHelper.screenHeight;
import static com.mirator.gdx_core.util.SizingHelper.screenWidth;

public class ThrowedCards extends WidgetGroup implements CardAcceptingActor {

    /**
     * Directions are compared with equals; changeDirection draws any non-null value other than
     * DIRECTION_CLOCKWISE as counterclockwise.
     */
    public static String DIRECTION_CLOCKWISE = "clock", DIRECTION_COUNTER = "counter";

    /**
     * Played cards, ordered from oldest at index 0 to newest at the end.
     */
    ArrayList<UnoCard> cards = new ArrayList<UnoCard>();
    String dir = DIRECTION_CLOCKWISE;
    private Random random = new Random();
    Image background = new Image();
    Drawable clockDrawable, counterClockDrawable;
    /**
     * Both actions only swap the arrow drawable. changeDirection places them between the spin-in
     * and the spin-out, so the image changes while it is small and turning.
     */
    RunnableAction toClock;
    RunnableAction toCounter;

    public ThrowedCards(Skin skin) {

        background.setOrigin(Align.center);
        addActor(background);
        clockDrawable = skin.getDrawable("arrow_turn_direction_clock");
        counterClockDrawable = skin.getDrawable("arrow_turn_direction_counter");
        background.setDrawable(skin.getDrawable("arrow_turn_direction_clock"));

        toClock = new RunnableAction();
        toClock.setRunnable(new Runnable() {
            @Override
            public void run() {
                background.setDrawable(clockDrawable);
            }
        });

        toCounter = new RunnableAction();
        toCounter.setRunnable(new Runnable() {
            @Override
            public void run() {
                background.setDrawable(counterClockDrawable);
            }
        });
    }


    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        background.setSize(width, height);
        background.setOrigin(Align.center);
    }

    public void changeDirection(String direction) {

        // null and the current direction are ignored, so repeated calls start no extra animation.
        if (direction == null) return;
        if (direction.equals(dir)) return;

        dir = direction;

        if (DIRECTION_CLOCKWISE.equals(direction)) {

            // Over one second the arrow spins 1.2 turns (432 degrees) while shrinking to a quarter
            // of its size. It then swaps the drawable and spins 432 degrees back while growing to
            // full size, so the net rotation is zero.
            background.addAction(
                    sequence(
                            parallel(
                                    Actions.rotateBy(360 * 1.2f, 1, Interpolation.exp5Out),
                                    Actions.scaleTo(0.25f, 0.25f, 1, Interpolation.exp5Out)
                            ),
                            toClock,
                            parallel(
                                    Actions.rotateBy(-360 * 1.2f, 1, Interpolation.exp5Out),
                                    Actions.scaleTo(1f, 1f, 1, Interpolation.exp5Out)
                            )
                    )
            );
        } else {

            // Same sequence as the clockwise case, with the two spin directions swapped.
            background.addAction(
                    sequence(
                            parallel(
                                    Actions.rotateBy(-360 * 1.2f, 1, Interpolation.exp5Out),
                                    Actions.scaleTo(0.25f, 0.25f, 1, Interpolation.exp5Out)
                            ),
                            toCounter,
                            parallel(
                                    Actions.rotateBy(360 * 1.2f, 1, Interpolation.exp5Out),
                                    Actions.scaleTo(1f, 1f, 1, Interpolation.exp5Out)
                            )
                    )
            );
        }
    }

    @Override
    public void addCard(UnoCard c) {

        cards.add(c);

        c.setOrigin(Align.center);
        // Old listeners and pending actions are dropped, so earlier touch handling and animations
        // no longer act on the card.
        c.clearListeners();
        c.clearActions();
        // getStage() must be non-null here, so this actor has to be on a stage before any card is
        // added.
        getStage().addActor(c);

        // The new card is already counted, so reaching 5 removes the card at index 0 and the list
        // settles back at 4.
        if (cards.size() >= 5) {
            UnoCard cc = cards.remove(0);
            cc.remove();
            cc.clearListeners();
        }
    }

    public void addCardAnimated(UnoCard c) {

        addCard(c);
        SoundManager.play(Sounds.card_throw);

        c.addAction(
                parallel(
                        Actions.rotateTo(getRotation() + (-10 + random.nextInt(20)), 0.7f),
                        Actions.sizeTo(cardWidth * cardScaling, cardHeight * cardScaling, 0.7f),
                        Actions.moveTo(
                                (getX() + (getWidth() - cardWidth * cardScaling) / 2),
                                (getY() + (getHeight() - cardHeight * cardScaling) / 2),
                                0.7f)
                )
        );
    }

    public void addCardWithoutAnimation(UnoCard c) {

        addCard(c);
        c.clearActions();
        c.setRotation(getRotation() + (-10 + random.nextInt(20)));
        c.setSize(cardWidth * cardScaling, cardHeight * cardScaling);
        c.setPosition(getX() + (getWidth() - cardWidth * cardScaling) / 2, getY() + (getHeight() - cardHeight * cardScaling) / 2);
    }

    public void realignTopCardAnimated() {

        // Moves and resizes every card, not only the top one, into the centred slot; each card's
        // rotation is left unchanged.
        for (UnoCard cc : cards) {
            cc.setOrigin(Align.center);
            cc.addAction(
                    parallel(
                            Actions.sizeTo(cardWidth * cardScaling, cardHeight * cardScaling, 0.7f),
                            Actions.moveTo(
                                    (getX() + (getWidth() - cardWidth * cardScaling) / 2),
                                    (getY() + (getHeight() - cardHeight * cardScaling) / 2),
                                    0.7f)
                    )
            );
        }
    }

    public void realignTopCardWithoutAnimation() {

        for (UnoCard cc : cards) {
            cc.setOrigin(Align.center);
            cc.setSize(cardWidth * cardScaling, cardHeight * cardScaling);
            cc.setPosition(
                    (getX() + (getWidth() - cardWidth * cardScaling) / 2),
                    (getY() + (getHeight() - cardHeight * cardScaling) / 2)
            );
        }
    }

    @Override
    public boolean remove() {

        // The cards sit on the stage, not in this group, so they are removed one by one before the
        // group itself.
        for (UnoCard c : cards) c.remove();

        return super.remove();
    }

    public void UI_removeCards() {

        // Each card slides off the left edge and is then removed from the stage, but it stays in
        // cards until removeCardsNoAnimate or removeCard drops it.
        for (UnoCard c : cards) {
            c.addAction(sequence(
                    moveTo(-screenWidth, screenHeight / 2, .7f),
                    Actions.removeActor(c))
            );
        }
    }

    public void removeCardsNoAnimate() {

        // Taking index 0 until the list is empty removes every card from both the list and the
        // stage.
        while (cards.size() > 0) {
            UnoCard c = cards.remove(0);
            c.remove();
        }
    }

    public void removeCard(UnoCard c, boolean forCleanup) {

        c.clearActions();
        // With forCleanup set, only the animations stop and the list entry goes; the actor stays
        // on the stage with its listeners.
        if (!forCleanup) {
            c.remove();
            c.clearListeners();
        }
        cards.remove(c);
    }

    public UnoCard removeCard(Card cCard, boolean forCleanup) {

        UnoCard result = null;

        // Searching from the end finds the most recently added card equal to cCard, so with
        // duplicates the newest one is removed.
        for (int i = cards.size() - 1; i >= 0; --i) {

            UnoCard c = cards.get(i);
            if (c.card.equals(cCard)) {
                result = c;
                break;
            }
        }

        if (result != null) removeCard(result, forCleanup);

        // Returns null when no card matches, and the list is left unchanged.
        return result;
    }

    public String getDirection() {
        return dir;
    }

    public void toggleDirection() {
        // Switches between the two constants through changeDirection, so the arrow animation plays
        // as well.
        if (dir.equals(DIRECTION_CLOCKWISE))
            changeDirection(DIRECTION_COUNTER);
        else
            changeDirection(DIRECTION_CLOCKWISE);
    }
}
