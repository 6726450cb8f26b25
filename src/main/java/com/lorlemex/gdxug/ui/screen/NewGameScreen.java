/*
 * Sets up a new game: a bet slider limited by the user's coin balance, a player count, optional
 * invited friends and two rule check boxes. The controls write straight into a UserSettings object
 * loaded from BeanStoreManager. That object is stored again only when Play is pressed, which then
 * sends a game-create request carrying the settings, the bet amount and the invited ids. Invitees
 * can come from the constructor, the setter or the friends popup, and each source replaces the
 * previous array.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.lorlemex.gdxug.net.http.UserRelations;
import com.mirator.gdx_core.Const;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.UiTools;
import com.mirator.gdx_core.actors.CoinsGroup;
import com.mirator.gdx_core.actors.FastAccessPanel;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.PlayersCountChooser;
import com.mirator.gdx_core.actors.ScreenHeader;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.actors.listener.CheckBoxCheckListener;
import com.mirator.gdx_core.dialog.PlayersInvitePopup;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;
import com.mirator.gdx_core.util.beans.game.GameOptions;
import com.mirator.gdx_core.util.beans.internal.UserSettings;
import com.mirator.gdx_core.util.beans.user.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class NewGameScreen extends BaseHelperScreen {

    /**
     * Read when the invite popup opens and again when Play is pressed, so its current value is
     * always the one used.
     */
    PlayersCountChooser playersCountTable;
    UserSettings userSettings;
    private UserProfile userProfile;
    /**
     * May stay null when nothing was passed in or picked, and it is handed on as it is to the
     * popup and to GameOptions.
     */
    private long[] usersInvited;

    /**
     * Gives the popup the current invitees and a limit of one less than the chosen player count,
     * for example 3 for a four-player game, together with the friends list from UserRelations.
     */
    private void openFriendsListDialog() {

        PlayersInvitePopup popup = new PlayersInvitePopup(
                I18n.get("popup_invite_list_choose_users_to_invite"), skin) {
            @Override
            public void onDone(long[] ids) {
                super.onDone(ids);
                // Each confirmation replaces the whole invitee array rather than adding to it.
                usersInvited = ids;
                Gdx.app.log(LOG, "invited " + Arrays.toString(usersInvited));
            }
        };

        ArrayList<BaseUserProfile> usersList = UserRelations.getFriendsList();
        popup.setData(stage, usersInvited, playersCountTable.getPlayersCount() - 1, usersList, null);

        stage.showDialog(popup);
    }

    @Override
    protected OwnStage initStage() {

        stage = new OwnStage(new ScreenViewport(), game) {
            @Override
            public void onBackPressed() {
                // Back closes an open dialog first and goes to the start screen only when there
                // was none.
                if (!closeCurrentDialogIfActive())
                    moveToScene(new StartScreen());
            }
        };
        return stage;

    }

    public NewGameScreen() {
        super();
    }

    /**
     * Lets a caller open the screen with invitees already chosen.
     */
    public NewGameScreen(long[] userIds) {
        super();
        this.usersInvited = userIds;
    }

    @Override
    public void show() {
        super.show();

        // Starts a random background track on about one in four visits to this screen.
        if (new Random().nextFloat() > 0.75f)
            SoundManager.startPlayingRandomBackgroundTrack();

        // Edited in place by every control. The changes are kept only when Play stores the object
        // again.
        userSettings = BeanStoreManager.getUserSettings();
        userProfile = connector.getUserProfile();

        ScreenHeader screenHeader = new ScreenHeader(I18n.get("create_game"), skin, "white_header", false);
        layout.add(screenHeader).width(width).padBottom(1).growX().row();

        CoinsGroup coins = new CoinsGroup(skin);
        coins.setValue(userProfile.currency1, false);
        layout.add(coins).padRight(SizingHelper.sw2).padTop(SizingHelper.sw2).right().row();

        // maxCoinCode becomes the index of the first bet the balance cannot cover, or the number
        // of bets when every bet can be covered. E.g. with betCodes {10, 50, 100} and 60 coins it is
        // 2, so bet indexes 0 and 1 stay on offer.
        int maxCoinCode = 0;
        for (int i = 0; i < Const.betCodes.length; i++) {
            if (Const.betCodes[i] > userProfile.currency1) {
                maxCoinCode = i;
                break;
            } else {
                maxCoinCode = Const.betCodes.length;
            }
        }
        final TextView betLabel = new TextView("", skin, "default", Align.center, SizingHelper.fontSizeMedium);

        // When even the first bet is above the balance, the loop leaves 0, and the slider falls
        // back to six steps, indexes 0 to 5.
        if (maxCoinCode <= 0) maxCoinCode = 6;
        // Slider values are indexes into Const.betCodes, not coin amounts. With 60 coins and bets
        // {10, 50, 100} the range is 0 to 1.
        final Slider slider = new Slider(0, maxCoinCode - 1, 1, false, skin);
        // A saved bet above the slider's range is clamped by the slider, and the saved index
        // follows it, so the label and the game use the clamped bet.
        slider.setValue(userSettings.bet);
        userSettings.bet = (int) slider.getValue();

        // Puts a space and the chosen bet amount in place of %s in the localized label text.
        betLabel.setText(I18n.get("bet").replace("%s", " " + Const.betCodes[userSettings.bet]));
        slider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Each move stores the new index in the settings and refreshes the label, so both
                // stay in step with the knob.
                int value = (int) ((Slider) event.getListenerActor()).getValue();
                userSettings.bet = value;
                betLabel.setText(I18n.get("bet").replace("%s", " " + Const.betCodes[value]));
            }
        });
        float pad1 = (width / 40);
        // The knob's minimum size is a tenth of the screen width, for example 108 pixels on a
        // 1080-pixel-wide screen.
        float slider_knob_size = (width / 10);
        slider.getStyle().knob.setMinHeight(slider_knob_size);
        slider.getStyle().knob.setMinWidth(slider_knob_size);
        layout.add(slider).fillX().padTop(height / 30).padLeft(pad1).padRight(pad1).row();
        layout.add(betLabel).fillX().align(Align.center).row();

        layout.add().row();

        float availableWidth = width;
        float buttonH = SizingHelper.screenHeight / 12f;
        float blockWidth = width - 2 * pad1;

        GdxTextButton buttonInviteFriends = new GdxTextButton(I18n.get("dialog_create_game_invite_btn"), skin, "buttonSolidBlue", SizingHelper.fontSizeSmall);
        buttonInviteFriends.padLeft(pad1).padRight(pad1);
        buttonInviteFriends.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                openFriendsListDialog();
            }
        });

        // The chooser is as wide as the padded block and about 0.13 of that width tall, then
        // starts at the saved player count.
        playersCountTable = new PlayersCountChooser(skin, blockWidth, blockWidth / 4f * 0.51f);
        playersCountTable.setPlayersCount(userSettings.players);

        Cell playersTitleCell = layout.add(new TextView(I18n.get("players"), skin, "default", Align.center));
        playersTitleCell.pad(pad1, pad1, pad1 / 2, pad1).center().row();
        layout.add(playersCountTable).align(Align.center).padLeft(pad1).padRight(pad1).padBottom(pad1).row();
        layout.add(buttonInviteFriends).right().padLeft(pad1 / 2).padRight(pad1 / 2).height(buttonH).row();

        Table extras = new Table(skin);

        TextView intervention_title = new TextView(I18n.get("interventions"), skin, "default");
        intervention_title.setAlignment(Align.center);
        intervention_title.setFontScale(SizingHelper.fontSizeMedium);

        final CheckBox intervention_cb = new com.mirator.gdx_core.actors.CheckBox(skin, SizingHelper.iconSizeSmall);
        intervention_cb.setChecked(userSettings.intervention);
        intervention_cb.addListener(new CheckBoxCheckListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                super.changed(event, actor);
                userSettings.intervention = ((com.mirator.gdx_core.actors.CheckBox) actor).isChecked();
            }
        });

        extras.setFillParent(false);

        Table penalties_Table = new Table(skin);

        TextView penalties_title = new TextView(I18n.get("penalties"), skin, "default");
        penalties_title.setAlignment(Align.center);
        penalties_title.setFontScale(SizingHelper.fontSizeMedium);

        final CheckBox penaltiesCb = new com.mirator.gdx_core.actors.CheckBox(skin, SizingHelper.iconSizeSmall);
        penaltiesCb.setChecked(userSettings.penalties);
        penaltiesCb.addListener(new CheckBoxCheckListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                super.changed(event, actor);
                userSettings.penalties = ((com.mirator.gdx_core.actors.CheckBox) actor).isChecked();
            }
        });

        penalties_Table.setFillParent(false);

        Table penaltiesIntervention_Table = new Table(skin);
        // Two equal columns: the titles sit on the first row and their check boxes below them.
        float halfWidth = width / 2;
        float headerPad = width / 100;
        penaltiesIntervention_Table.add(intervention_title).width(halfWidth);
        penaltiesIntervention_Table.add(penalties_title).width(halfWidth).row();
        penaltiesIntervention_Table.add(intervention_cb).width(halfWidth).padTop(headerPad);
        penaltiesIntervention_Table.add(penaltiesCb).width(halfWidth).padTop(headerPad);
        layout.add(penaltiesIntervention_Table).align(Align.center).size(width, height / 5).right().row();


        // The growing empty row pushes the Play button and the quick-access panel to the bottom of
        // the screen.
        layout.add().growY().row();

        GdxTextButton buttonPlay = new GdxTextButton(I18n.get("button_play"), skin, "buttonSolidGreen");
        buttonPlay.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Reads the player count at click time, saves the settings, and only then sends
                // the game request with the bet amount looked up from the stored index.
                userSettings.players = playersCountTable.getPlayersCount();
                BeanStoreManager.putUserSettings(userSettings);
                connector.sendGameCreate(new GameOptions(userSettings, Const.betCodes[userSettings.bet], usersInvited));
            }
        });
        layout.add(buttonPlay).width(width * 0.67f).center().height(SizingHelper.screenHeight / 10f).pad(pad1).row();
        buttonPlay.addAction(UiTools.blinkingAnimation());

        FastAccessPanel fastAccessPanel = new FastAccessPanel(skin, FastAccessPanel.Mode.NEWGAMESCREEN);
        layout.add(fastAccessPanel);

    }

    @Override
    public void setConnectorListeners() {

    }

    @Override
    public void removeConnectorListeners() {
    }

    /**
     * Replaces the invitees outright, and the next popup or Play press uses them.
     */
    public void setUsersInvited(long[] usersInvited) {
        this.usersInvited = usersInvited;
    }
}
