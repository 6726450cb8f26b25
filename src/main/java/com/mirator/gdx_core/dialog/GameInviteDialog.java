/*
 * A modal dialog for setting up a new game: a bet slider, a player-count chooser and two option
 * checkboxes, with a blinking Play button. The slider and checkboxes write into the shared
 * UserSettings object as soon as they change. The player count is copied in only when Play is
 * pressed. Play then hides the dialog and passes the settings to onGameCreate, while a touch
 * outside the dialog closes it with RESULT_CLOSED.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.Const;
import com.mirator.gdx_core.UiTools;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.PlayersCountChooser;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.actors.listener.CheckBoxCheckListener;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.internal.UserSettings;

public class GameInviteDialog extends ModalDialog {

    /**
     * The object from BeanStoreManager is edited in place by the listeners below, so bet and
     * option changes stay in it even if the dialog is closed without playing.
     */
    UserSettings userSettings;

    public GameInviteDialog(Skin skin) {
        super(I18n.get("create_game"), skin, "dialog_white_round");

        // Scales with the fixed preferred width, for example a 1080 px screen gives 972 / 30 =
        // 32.4.
        float paddingBig = getPrefWidth() / 30f;
        Table contentTable = getContentTable();
        contentTable.pad(SizingHelper.sw1);
        contentTable.setSkin(skin);
        contentTable.background("link_gray");
        contentTable.padTop(paddingBig);
        contentTable.padLeft(SizingHelper.sw2);
        contentTable.padRight(SizingHelper.sw2);

        userSettings = BeanStoreManager.getUserSettings();

        float prefWidth = getPrefWidth();

        //bet
        final TextView betLabel = new TextView("", skin, "default-gray", Align.center, SizingHelper.fontSizeMedium);

        // The slider runs over the indices of Const.betCodes in steps of 1, so its value is always
        // an index into that array, for example 0..4 for five codes.
        final Slider slider = new Slider(0, Const.betCodes.length - 1, 1, false, skin, "default-horizontal-dark");
        // userSettings.bet must already be a valid index, because the next line reads
        // Const.betCodes with it directly.
        slider.setValue(userSettings.bet);
        betLabel.setText(I18n.get("bet")
                .replace("%s", " " + Const.betCodes[userSettings.bet]));

        slider.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The float value is cast to int, which is exact here because the step is 1.
                final int bet = (int) ((Slider) event.getListenerActor()).getValue();
                userSettings.bet = bet;
                betLabel.setText(I18n.get("bet").replace("%s", " " + Const.betCodes[bet]));
            }
        });

        float sizeSmall = SizingHelper.sw2;
        float sizeBig = SizingHelper.screenWidth / 10f;

        // This resizes the knob drawable held by the skin's slider style, so any other actor drawn
        // with that same drawable gets the same minimum size.
        slider.getStyle().knob.setMinHeight(sizeBig);
        slider.getStyle().knob.setMinWidth(sizeBig);

        contentTable.add(slider).growX().padLeft(sizeSmall).padRight(sizeSmall).row();
        contentTable.add(betLabel).align(Align.center).row();
        // An empty row that acts as a spacer between the bet label and the players section.
        contentTable.add().row();

        // For example, with prefWidth 972 and sw2 = 20, the chooser is 872 wide and 872 / 4 * 0.51
        // = 111.18 tall.
        float playersChooserWidth = prefWidth - sizeSmall * 5;
        final PlayersCountChooser playersCountChooser =
                new PlayersCountChooser(skin,
                        playersChooserWidth,
                        playersChooserWidth / 4f * 0.51f);

        TextView playersLabel = new TextView(I18n.get("players"), skin, "default-gray", Align.center);
        contentTable.add(playersLabel).pad(sizeSmall, sizeSmall, sizeSmall / 2, sizeSmall).center().row();
        contentTable.add(playersCountChooser).align(Align.center)
                .padLeft(sizeSmall).padRight(sizeSmall).padBottom(sizeSmall)
                .row();

        // Unlike the other options, the chooser's value is not written back on change; it is read
        // only when Play is clicked.
        playersCountChooser.setPlayersCount(userSettings.players);

        //options
        Table interventionTable = new Table(skin);
        TextView interventionTextView = new TextView(I18n.get("interventions"), skin, "default-gray");
        interventionTextView.setAlignment(Align.center);
        interventionTextView.setFontScale(SizingHelper.fontSizeMedium);
        // The custom CheckBox subclass is stored as the scene2d type, which is why the listener
        // casts the actor back before reading isChecked.
        CheckBox interventionCheckbox = new com.mirator.gdx_core.actors.CheckBox(skin, "default-red", SizingHelper.iconSizeSmall);
        interventionCheckbox.setChecked(userSettings.intervention);
        interventionCheckbox.addListener(new CheckBoxCheckListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                super.changed(event, actor);
                userSettings.intervention = ((com.mirator.gdx_core.actors.CheckBox) actor).isChecked();
            }
        });
        interventionTable.setFillParent(false);

        Table penaltiesTable = new Table(skin);
        TextView penaltiesTextView = new TextView(I18n.get("penalties"), skin, "default-gray");
        penaltiesTextView.setAlignment(Align.center);
        penaltiesTextView.setFontScale(SizingHelper.fontSizeMedium);
        final CheckBox penaltiesCheckBox = new com.mirator.gdx_core.actors.CheckBox(skin, "default-red", SizingHelper.iconSizeSmall);
        penaltiesCheckBox.setChecked(userSettings.penalties);
        penaltiesCheckBox.addListener(new CheckBoxCheckListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                super.changed(event, actor);
                userSettings.penalties = ((com.mirator.gdx_core.actors.CheckBox) actor).isChecked();
            }
        });
        penaltiesTable.setFillParent(false);

        Table optionsTable = new Table(skin);
        // Two equal columns split 90% of the width, minus 10 each, for example (972 * 0.9) / 2 -
        // 10 = 427.4.
        float colWidth = (prefWidth * 0.9f) / 2f - 10;
        float padTop = prefWidth / 100;
        optionsTable.add(interventionTextView).width(colWidth);
        optionsTable.add(penaltiesTextView).width(colWidth).row();
        optionsTable.add(interventionCheckbox).width(colWidth).padTop(padTop);
        optionsTable.add(penaltiesCheckBox).width(colWidth).padTop(padTop);
        // The options block gets a fixed cell of full preferred width and a fifth of the screen
        // height, whatever its own preferred size is.
        contentTable.add(optionsTable)
                .align(Align.center)
                .size(prefWidth, SizingHelper.screenHeight / 5f)
                .right()
                .row();
        // This empty row grows vertically to take up any spare height, keeping the content above
        // packed together.
        contentTable.add().growY().row();

        //button play
        final GdxTextButton playButton = new GdxTextButton(I18n.get("button_play"), skin, "buttonSolidGreen");
        playButton.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The dialog hides first, then the player count is stored, and only then does the
                // callback receive the fully updated settings object.
                hide();
                userSettings.players = playersCountChooser.getPlayersCount();
                onGameCreate(userSettings);
            }
        });

        float playButtonWidth = prefWidth * 0.67f;
        getButtonTable()
                .add(playButton)
                .width(playButtonWidth)
                .center()
                .height(playButtonWidth / 5f)
                .row();
        playButton.addAction(UiTools.blinkingAnimation());

        // Coordinates are local to the dialog, so any value below 0 or beyond its width or height
        // is a touch outside it. Returning false leaves the event unconsumed.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                    hide();
                    result(RESULT_CLOSED);
                }
                return false;
            }
        });
    }

    @Override
    public float getPrefWidth() {
        // The width is fixed at 90% of the screen. The constructor also uses it for padding and
        // child sizes.
        return SizingHelper.screenWidth * 0.9f;
    }

    /**
     * An empty hook for callers to override. It receives the same settings object the dialog
     * edited.
     */
    public void onGameCreate(UserSettings userSettings) {

    }

}
