/*
 * Asks the user to pick one of two labelled options, shown as a red and a blue button side by side
 * in a modal dialog. Each button hides the dialog and then calls its hook, onButton1Clicked or
 * onButton2Clicked, which callers override. A tap outside closes it and calls onClosedOutSide
 * instead. The width follows screen-size tiers but never drops below what the content table needs.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.SizingHelper;

public class QuestionDialog extends ModalDialog {


    public QuestionDialog(Skin skin, String title, String buttonText1, String buttonText2) {
        super(title, skin, "dialog_white_round");

        float width = getPrefWidth();


        Table contentTable = getContentTable();
        contentTable.setSkin(skin);
        this.addListener(new InputListener() {
                             @Override
                             public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                 // The bounds come from the preferred size; returning true
                                 // consumes the outside tap so it reaches nothing else.
                                 if (x < 0 || x > getPrefWidth() || y < 0 || y > getPrefHeight()) {
                                     getStage().closeCurrentDialogIfActive();
                                     onClosedOutSide();
                                     return true;
                                 }
                                 return false;
                             }
                         }
        );

        GdxTextButton button1 = new GdxTextButton(buttonText1, getSkin(), "buttonSolidRed", SizingHelper.fontSizeMedium);
        GdxTextButton button2 = new GdxTextButton(buttonText2, getSkin(), "buttonSolidBlue", SizingHelper.fontSizeMedium);
        button1.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The dialog is hidden before the hook, so the hook runs with the dialog already
                // gone.
                QuestionDialog.this.hide();
                onButton1Clicked();


            }
        });

        button2.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                QuestionDialog.this.hide();
onButton2Clicked();
            }
        });
        // Example: a width of 340 with sw2 at 10 gives (340 - 20) / 2 * 0.35 = 56.
        float buttonHeight = (width - SizingHelper.sw2 * 2) / 2 * .35f;
        // An empty full-width row sits between the title and the buttons.
        contentTable.add().growX().row();
        // Each button gets three eighths of the preferred width, so both fit in one row with their
        // side padding.
        float buttonWidth = getPrefWidth() / 2 * .75f;
        contentTable.add(button1).height(buttonHeight).width(buttonWidth).padLeft(SizingHelper.sw2).padRight(SizingHelper.sw2).growX();
        contentTable.add(button2).height(buttonHeight).width(buttonWidth).padLeft(SizingHelper.sw2).padRight(SizingHelper.sw2).growX().row();


    }

    public void onButton1Clicked(){};

    public void onButton2Clicked(){};


    /**
     * Example: a screen 400 wide falls in the middle tier, giving 340 unless the content table
     * prefers more.
     */
    @Override
    public float getPrefWidth() {
        float screenWidth = Gdx.graphics.getWidth();
        float maxWidth = 0;
        if (screenWidth <= 320) {
            maxWidth = screenWidth * .90f;
        } else if (screenWidth <= 480) {
            maxWidth = screenWidth * .85f;
        } else {
            maxWidth = screenWidth * .75f;
        }

        maxWidth = Math.max(maxWidth, getContentTable().getPrefWidth());
        return maxWidth;
    }

    public void onClosedOutSide() {
    }
}
