/*
 * Shows a block of text in a modal dialog with a single OK button. The text wraps inside a scroll
 * pane with fading scroll bars, so long messages stay scrollable within the dialog. Both OK and a
 * tap outside the dialog close it through the stage's closeCurrentDialogIfActive.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;

public class SimpleTextDialog extends ModalDialog {
    private TextView contentTextView;

    public SimpleTextDialog(String text, Skin skin) {
        super(null, skin, "dialog_white_round");


        float width = getPrefWidth();

        // The title is null, so the title row is emptied and the text stands alone.
        getTitleTable().clear();
        Table contentTable = getContentTable();
        contentTable.setSkin(skin);

        contentTextView = new TextView(text, skin, "strong-black", SizingHelper.fontSizeMedium);
        contentTextView.setWrap(true);
        ScrollPane scrollPane = new ScrollPane(contentTextView, getSkin());
        scrollPane.setupFadeScrollBars(0.1f, 0.1f);
        scrollPane.setFadeScrollBars(true);
        contentTable.add(scrollPane).padBottom(SizingHelper.sw1).growX().row();
        contentTable.background("link_gray");


        GdxTextButton button = new GdxTextButton(I18n.get("ok"), skin, "buttonSolidBlue", SizingHelper.fontSizeMedium);
        button.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // If the dialog is no longer on a stage, OK does nothing.
                OwnStage stage = SimpleTextDialog.this.getStage();
                if (stage != null) {
                    stage.closeCurrentDialogIfActive();
                }
            }
        });


        // Example: a width of 800 with sw2 at 10 gives (800 - 20) / 2 * 0.35 = 136.5 for the OK
        // button height.
        float buttonHeight = (width - SizingHelper.sw2 * 2) / 2 * .35f;
        getButtonTable().add(button).height(buttonHeight).padLeft(SizingHelper.sw2).padRight(SizingHelper.sw2).row();


        this.addListener(new InputListener() {
                             @Override
                             public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                 // The bounds come from the preferred size, and returning true
                                 // consumes the outside tap.
                                 if (x < 0 || x > getPrefWidth() || y < 0 || y > getPrefHeight()) {
                                     getStage().closeCurrentDialogIfActive();
                                     return true;
                                 }
                                 return false;
                             }
                         }
        );


    }


    @Override
    public Dialog show(Stage stage, Action action) {
        return super.show(stage, action);
    }

    /**
     * 80% of the screen width, which also sets the wrap width of the text.
     */
    @Override
    public float getPrefWidth() {
        return SizingHelper.screenWidth * .8f;
    }
}
