/*
 * A modal dialog that shows a game invitation: the inviter's name and avatar, the bet, and a
 * three-line summary of the game options, all filled in by setBean. Decline and accept text
 * buttons replace the default button table. Each one closes the dialog through the stage and then
 * calls onDeclined or onAccepted. A touch outside the dialog is treated as a decline, and every
 * hide() also reports RESULT_CLOSED.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.ImageLoader;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.game.GameOptions;
import com.mirator.gdx_core.util.beans.game.IamInvited;

public class InvitedToGameDialog extends ModalDialog {

    public static final int RESULT_ACCEPT = 0;
    public static final int RESULT_DECLINE = 1;

    /**
     * These views start out empty and are filled in by setBean, which must be called before the
     * dialog shows anything useful.
     */
    private TextView nameTextView;
    Image avatarImage;
    private TextView gameOptionsTextView;
    private TextView coinsTextView;

    public InvitedToGameDialog(Skin skin) {
        super(I18n.get("invitation_to_game"), skin, "dialog_white_round");

        float dialogWidth = getPrefWidth();
        float paddingBig = dialogWidth / 30f;
        Table contentTable = getContentTable();
        contentTable.setSkin(skin);
        contentTable.background("link_gray");
        // The top padding is twice the base padding, for example 2 * 864 / 30 = 57.6 on a 1080 px
        // screen.
        contentTable.padTop(paddingBig * 2);

        nameTextView = new TextView("", skin, "default-gray", Align.center, SizingHelper.fontSizeMedium);
        nameTextView.setWrap(true);
        contentTable.add(nameTextView).row();

        Table avatarAndDetailsTable = new Table(skin);

        float avatarSize = getPrefWidth() / 3f;
        avatarImage = new Image();
        // Because row() follows the avatar, the details table below is placed beneath the avatar,
        // not beside it.
        avatarAndDetailsTable.add(avatarImage).size(avatarSize).left().row();

        Table detailsTable = new Table(skin);

        float iconPadding = SizingHelper.iconSizeSmallest / 2f;

        detailsTable.add(new Image(skin.getDrawable("icon_coin"))).size(SizingHelper.iconSizeSmallest);
        coinsTextView = new TextView("", skin, "default-gray", SizingHelper.fontSizeSmall);
        detailsTable.add(coinsTextView)
                .left()
                .growX()
                .padLeft(iconPadding)
                .row();

        detailsTable.add(new Image(skin.getDrawable("icon_options_gold"))).size(SizingHelper.iconSizeSmallest);
        gameOptionsTextView = new TextView("", skin, "strong-black", SizingHelper.fontSizeSmall);
        detailsTable.add(gameOptionsTextView)
                .left()
                .growX()
                .padLeft(iconPadding)
                .row();

        detailsTable.padLeft(iconPadding);
        detailsTable.padTop(iconPadding);

        avatarAndDetailsTable.add(detailsTable).growX().row();

        contentTable
                .add(avatarAndDetailsTable)
                .growX()
                .row();

        // This spacer row grows vertically so the details stay at the top and the buttons at the
        // bottom.
        contentTable.add().growY().row();

        TextView declineTextView = new TextView(I18n.get("dialog_invited_decline"), skin, "default-gray", Align.center, SizingHelper.fontSizeMedium);
        declineTextView.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Checked as in accept, in case a repeated tap arrives after the dialog is
                // detached.
                if (getStage() != null) {
                    getStage().closeCurrentDialogIfActive();
                    onDeclined();
                }
            }
        });

        TextView acceptTextView = new TextView(I18n.get("dialog_invited_accept"), skin, "default-green", Align.center, SizingHelper.fontSizeMedium);
        acceptTextView.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if (getStage() != null) {
                    getStage().closeCurrentDialogIfActive();
                    onAccepted();
                }
            }
        });

        // Two buttons share the width minus one padding, for example (864 - 28.8) / 2 = 417.6 wide
        // and 146.16 tall.
        float buttonWidth = (dialogWidth - paddingBig) / 2;
        float buttonHeight = buttonWidth * 0.35f;

        Table buttonTable = getButtonTable();
        // The default button table is cleared so that only the decline and accept views remain in
        // it.
        buttonTable.clear();
        buttonTable.add(declineTextView).size(buttonWidth, buttonHeight);
        buttonTable.add(acceptTextView).size(buttonWidth, buttonHeight).row();

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                    // An outside tap counts as a decline. The callback runs before the stage
                    // closes the dialog.
                    onDeclined();
                    getStage().closeCurrentDialogIfActive();
                }

                return false;
            }
        });
    }

    @Override
    public void hide() {
        super.hide();
        // Every hide() call, whatever triggers it, also reports RESULT_CLOSED through result.
        result(RESULT_CLOSED);
    }

    @Override
    public float getPrefWidth() {
        float screenWidth = Gdx.graphics.getWidth();
        float windowWidth;

        // Screens 320 px wide or less get 90%, up to 480 px get 85%, and wider ones get 80%.
        // Content size does not widen the dialog.
        if (screenWidth <= 320) {
            windowWidth = screenWidth * 0.9f;
        } else if (screenWidth <= 480) {
            windowWidth = screenWidth * 0.85f;
        } else {
            windowWidth = screenWidth * 0.8f;
        }


        return windowWidth;
    }

    /**
     * Needs bean.inviter and bean.options to be set. The coin line shows the bet, and the options
     * text puts the player count in place of %s, followed by two localized enabled/disabled lines.
     */
    public void setBean(IamInvited bean) {
        ImageLoader.display(bean.inviter.avatar, avatarImage);
        nameTextView.setText(bean.inviter.name);
        GameOptions gameOptions = bean.options;
        coinsTextView.setText("" + gameOptions.bet);
        gameOptionsTextView.setText(I18n.get("gameoption_players_count").replace("%s", "" + gameOptions.players) + "\n"
                + I18n.get(gameOptions.intervention ? "gameoption_intervention_enabled" : "gameoption_intervention_disabled") + "\n"
                + I18n.get(gameOptions.penalties ? "gameoption_penalties_enabled" : "gameoption_penalties_disabled"));
    }

    /**
     * Empty hooks for callers to override. They run after the dialog has been asked to close.
     */
    public void onAccepted() {

    }

    public void onDeclined() {

    }

}
