/*
 * A modal message dialog with a wrapping title that replaces the default title bar. The message
 * text sits in a scroll pane so long content can scroll. One OK button closes the dialog through
 * the stage, and a touch outside the dialog does the same.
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
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;

public class OnPrivateMessageDialog extends ModalDialog {
    private TextView contentTextView;

    public OnPrivateMessageDialog(Skin skin, String title, String content) {
        super(null, skin, "dialog_white_round");

        float dialogWidth = getPrefWidth();
        Table titleTable = getTitleTable();
        // The default title row is removed so a wrapping, centered text view can stand in for it.
        titleTable.clear();

        TextView titleTextView = new TextView(title, skin, "strong-black", SizingHelper.fontSizeMedium);
        titleTextView.setWrap(true);
        titleTextView.setAlignment(Align.center);
        titleTable.add(titleTextView).center().growX().row();
        Table contentTable = getContentTable();
        contentTable.setSkin(skin);

        contentTextView = new TextView(content, skin, "strong-black", SizingHelper.fontSizeMedium * 0.9f);
        contentTextView.setWrap(true);

        // The content is wrapped in a scroll pane so long messages scroll inside the dialog
        // instead of making it taller. The scroll bars fade out quickly.
        ScrollPane scrollPane = new ScrollPane(contentTextView, getSkin());
        scrollPane.setupFadeScrollBars(0.1f, 0.1f);
        scrollPane.setFadeScrollBars(true);

        contentTable.add(scrollPane).padBottom(SizingHelper.sw1).growX().row();

        contentTable.background("link_gray");

        final GdxTextButton button = new GdxTextButton(I18n.get("ok"), skin, "buttonSolidBlue", SizingHelper.fontSizeMedium);

        button.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                OwnStage stage = getStage();

                // The null check skips closing when the button fires after the dialog has already
                // left the stage.
                if (stage != null) {
                    stage.closeCurrentDialogIfActive();
                }
            }
        });

        // For example, with width 864 and sw2 = 20, the height is (864 - 40) / 2 * 0.35 = 144.2.
        final float button2Height = (dialogWidth - SizingHelper.sw2 * 2) / 2f * 0.35f;
        getButtonTable()
                .add(button)
                .height(button2Height)
                .padLeft(SizingHelper.sw2)
                .padRight(SizingHelper.sw2)
                .row();

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The check uses the preferred size as the bounds and consumes the touch when it
                // lands outside.
                if (x < 0 || x > getPrefWidth() || y < 0 || y > getPrefHeight()) {
                    getStage().closeCurrentDialogIfActive();

                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        return super.show(stage, action);
    }

    @Override
    public float getPrefWidth() {
        // The width is fixed at 80% of the screen.
        return SizingHelper.screenWidth * 0.8f;
    }

}
