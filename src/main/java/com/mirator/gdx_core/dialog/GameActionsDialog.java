/*
 * Shows a scrolling grid of emote images, four per row, and closes with result set to the tapped
 * image's number. Some images are given a looping bounce or pulse animation picked at random when
 * the dialog is built. A touch outside the dialog hides it without setting a result. The size is a
 * fixed share of the screen, whatever the content.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.SizingHelper;

import java.util.Random;

public class GameActionsDialog extends ModalDialog{

    /**
     * The skin must hold regions smile1 through smile30, since each index is looked up by name.
     */
    public static final int GAME_ACTIONS_COUNT = 30;

    public GameActionsDialog(Skin skin) {
        super(null, skin, "dialog_white_round");
        Table contentTable = getContentTable();
        float iconSize = SizingHelper.iconSizeBig;
        // Gaps are fractions of the icon size so spacing scales with it; an icon of 100 gives gaps
        // of 5 and 7.
        float smallGap = iconSize*0.05f;
        float bigGap = iconSize*0.07f;

        Table range = new Table(skin);

        ScrollPane scroller = new ScrollPane(range, getSkin());
        scroller.setupFadeScrollBars(0.1f, 0.1f);
        scroller.setFadeScrollBars(true);
        contentTable.add(scroller).padBottom(SizingHelper.sw1).growX().row();

        Random rnd = new Random();
        for (int i = 1; i <= GAME_ACTIONS_COUNT; i++) {
            Image image = new Image(skin.getRegion("smile"+i));
            final int finalI = i;
            image.addListener(new ButtonClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The result is the 1-based image index, so the first emote yields 1 and the
                    // last yields 30.
                    result(finalI);
                    hide();
                }
            });
            Cell<Image> cell = range.add(image).size(iconSize).padLeft(smallGap);
            // Every fourth image ends its row and gets right padding, so 30 images make seven full
            // rows and a last row of two.
            if(i%4==0) cell.padRight(smallGap).row();
            // nextInt(7) returns 0 to 6, and only 1 and 2 start an animation, so about two images
            // in seven move and the rest stay still.
            switch (rnd.nextInt(7)) {
                case 1:
                    // nextFloat is below 1, so each cycle waits less than a second before the
                    // image moves up by bigGap and back by the same amount, which keeps it from
                    // drifting.
                    image.addAction(Actions.forever(
                            Actions.sequence(Actions.delay(rnd.nextFloat() % 2.5f),
                                    Actions.moveBy(0, bigGap, 0.7f, Interpolation.bounceOut),
                                    Actions.moveBy(0, -bigGap, 0.7f, Interpolation.bounceIn)
                            )));

                    break;
                case 2:
                    // The image grows by 7% and then shrinks by the same 7%, so the scale returns
                    // to its start on every cycle.
                    image.addAction(Actions.forever(
                            Actions.sequence(Actions.delay(rnd.nextFloat() % 1.7f),
                                    Actions.scaleBy(0.07f, 0.07f, 0.7f, Interpolation.bounceOut),
                                    Actions.scaleBy(-0.07f, -0.07f, 0.7f, Interpolation.bounceIn)
                            )));

                    break;
            }
        }


        // The window width is read here only for the log lines.
        float windowWidth = getPrefWidth();
        Gdx.app.log(LOG, "window width " + windowWidth + " item size " + iconSize);
        Gdx.app.log(LOG, "item size " + iconSize);

        addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if ( x < 0 ||x > getWidth()
                        || y < 0 || y > getHeight() )
                {
                    hide();
                }

                // Returning false leaves the touch unclaimed, so only this touchDown sees it.
                return false;
            }
        });
        getButtonTable().clear();
    }

    @Override
    public float getPrefWidth() {
        // The width is fixed at 85% of the screen width, and the height below at 75% of the screen
        // height, so a long list scrolls instead of enlarging the dialog.
        return SizingHelper.screenWidth*0.85f;
    }

    @Override
    public float getPrefHeight() {
        return SizingHelper.screenHeight*0.75f;
    }


}
