/*
 * A modal dialog with no title that holds a single text field and one button. The button's label
 * is passed in by the caller. Clicking the button hides the dialog and hands the typed text to
 * onButton2Clicked. A touch outside the dialog closes it through the stage's
 * closeCurrentDialogIfActive and then calls onClosedOutSide.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.SizingHelper;

public class InputDialog extends ModalDialog {
    public InputDialog(Skin skin, String textButton2) {
        super(null, skin, "dialog_white_round");

        float dialogSize = getPrefWidth();

        Table contentTable = getContentTable();
        contentTable.setSkin(skin);

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The bounds check uses the preferred size, not the actual size, so it assumes the
                // dialog is laid out at its preferred dimensions.
                if (x < 0 || x > getPrefWidth() || y < 0 || y > getPrefHeight()) {
                    getStage().closeCurrentDialogIfActive();
                    onClosedOutSide();
                    // Returning true consumes the outside touch, so it goes no further after the
                    // dialog closes.
                    return true;
                }

                return false;
            }
        });

        final TextField textField = new TextField("", skin, "chatTextArea");
        textField.setMessageText("enter ws url...");
        contentTable.add(textField).growX().row();

        final GdxTextButton button2 = new GdxTextButton(textButton2, getSkin(), "buttonSolidBlue", SizingHelper.fontSizeMedium);

        button2.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                // The field's current text is passed on, which is an empty string if nothing was
                // typed.
                onButton2Clicked(textField.getText());
            }
        });

        // For example, with dialogSize 810 and sw2 = 20, the height is (810 - 40) / 2 * 0.35 =
        // 134.75.
        final float button2Height = (dialogSize - SizingHelper.sw2 * 2) / 2f * 0.35f;
        contentTable.add().growX().row();
        final float button2Width = getPrefWidth() / 2f * 0.75f;
        contentTable
                .add(button2)
                .height(button2Height)
                .width(button2Width)
                .padLeft(SizingHelper.sw2)
                .padRight(SizingHelper.sw2)
                .growX()
                .row();
    }

    @Override
    public float getPrefWidth() {
        float screenWidth = Gdx.graphics.getWidth();
        float windowWidth;

        // Screens 320 px wide or less get 90%, up to 480 px get 85%, and wider ones get 75%, so
        // 1080 gives 810.
        if (screenWidth <= 320) {
            windowWidth = screenWidth * 0.9f;
        } else if (screenWidth <= 480) {
            windowWidth = screenWidth * 0.85f;
        } else {
            windowWidth = screenWidth * 0.75f;
        }

        // The dialog widens past the breakpoint width if the content table needs more room.
        return Math.max(windowWidth, getContentTable().getPrefWidth());
    }

    public void onButton2Clicked(String text) {

    }

    public void onClosedOutSide() {

    }

}
