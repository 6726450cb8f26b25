/*
 * An image actor for one card, whose drawable is looked up in the skin by the card's color and
 * value, or a face-down back when either is unknown. Instances come only from create, which sizes
 * them to the standard card size and centres the origin so rotation and scaling pivot on the
 * middle. The color change animation fades the card out, swaps the drawable and fades it back in.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.game.Card;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class UnoCard extends Image {

    public final static String
            COLOR_RED = "black",
            COLOR_GREEN = "black",
            COLOR_YELLOW = "black",
            COLOR_BLUE = "black",
            COLOR_BLACK = "black";

    /**
     * The card data this image shows; ThrowedCards finds cards by comparing it with equals.
     */
    public Card card;

    private UnoCard(Drawable d, float width, float height, Card c) {
        super(d);
        setSize(width, height);
        setOrigin(Align.center);
        card = c;
    }

    public static UnoCard create(Skin skin, Card c) {

        Drawable d;
        // A negative value or a missing color marks a card whose face is hidden, so the back is
        // drawn instead.
        if(c.val < 0 || c.color==null){// not known card
            d = skin.getDrawable("back");
            return new UnoCard(d, SizingHelper.cardWidth, SizingHelper.cardHeight, c);
        }
        // The region name joins color and value with a dash; for example, color blue and value 7
        // give "blue-7".
        d = skin.getDrawable(c.color+"-"+c.val);
        return new UnoCard(d, SizingHelper.cardWidth, SizingHelper.cardHeight, c);
    }

    public boolean isWildCard() {
        // Values 13 and 14 are the ones treated as wild.
        return card.val == 13 || card.val == 14;
    }


    public void changeCardColorAnimation(final Skin skin, final String color) {

        RunnableAction a = new RunnableAction();
        a.setRunnable(new Runnable() {
            @Override
            public void run() {
                // Only the drawable changes and card.color keeps its old value; the name is built
                // the same way as in create. It runs between fadeOut and fadeIn, so the swap
                // happens while the card is transparent.
                setDrawable(skin, color + "-" + card.val);
                Gdx.app.log("UnoCard", "changeCardColorAnimation " + color + "-" + card.val);
            }
        });
        addAction(sequence(fadeOut(0.5f), a, fadeIn(0.5f)));
    }
}
