/*
 * Builds the settings screen in show(): a header with a language switcher, the player's profile
 * panel, and a vertically scrolling area with a name field, an avatar button, three checkboxes for
 * notifications, sound and music, and a version label, then a fast access panel. Each control
 * writes its change straight away, either through the connector or through static stores. A name
 * change is sent to the connector, and its reply comes back through onUserProfile, which refreshes
 * the same profilePanel field that show() created. A back press closes an open dialog or returns
 * to StartScreen. Clearing the profile sends the player to registration.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.FastAccessPanel;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.LanguageButton;
import com.mirator.gdx_core.actors.ScreenHeader;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.UserProfilePanel;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.actors.listener.CheckBoxCheckListener;
import com.mirator.gdx_core.dialog.AvatarChooseDialog;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.user.UserProfile;
import com.mirator.gdx_core.util.handler.UIObjectCallback;

public class SettingsScreen extends BaseHelperScreen {

    /**
     * Created in show() and refilled both by the avatar dialog and by onUserProfile, so
     * onUserProfile relies on show() having run first.
     */
    private UserProfilePanel profilePanel;

    @Override
    protected OwnStage initStage() {
        stage = new OwnStage(new ScreenViewport(), game) {
            @Override
            public void onBackPressed() {
                // A back press first closes an open dialog; only when none was open does it leave
                // for StartScreen.
                if (!closeCurrentDialogIfActive()) {
                    moveToScene(new StartScreen());
                }
            }
        };
        return stage;
    }

    @Override
    public void setConnectorListeners() {
        // not used
    }

    @Override
    public void removeConnectorListeners() {
        // not used
    }

    @Override
    public void show() {
        super.show();

        final float padding = SizingHelper.sw1;
        final float smallPadding = SizingHelper.sw2;
        final float largePadding = SizingHelper.sw5;

        ScreenHeader header = new ScreenHeader(I18n.get("button_settings"), skin, "white", true);
        header.background("white");

        LanguageButton changeLanguageButton = new LanguageButton(skin, new UIObjectCallback<String>() {
            @Override
            public boolean handleMessage(String newLang) {
                connector.changeLanguage(newLang);
                game.reloadScreen(new SettingsScreen());
                return false;
            }
        });

        // Keeps the button just inside the header row: a header 100 high gives a 95 square button.
        float langBtnSize = header.getPrefHeight() * 0.95f;
        header.add(changeLanguageButton).size(langBtnSize).padRight(smallPadding).row();
        layout.add(header).width(width).padBottom(1f).growX().row();

        profilePanel = new UserProfilePanel(skin, false);

        Gdx.app.log(LOG, "profile size " + profilePanel.getWidth() + " " + profilePanel.getHeight());
        // The profile captured here is also the one the name field falls back to and the avatar
        // dialog refills from, even after later updates arrive.
        final UserProfile userProfile = connector.getUserProfile();

        profilePanel.fillUserProfile(userProfile);

        layout.add(profilePanel).width(width).height(height / 6).growX().row();

        final Table scrollTable = new Table(skin);
        ScrollPane scroll = new ScrollPane(scrollTable, skin);
        scroll.setupFadeScrollBars(0.1f, 0.1f);
        scroll.setFadeScrollBars(true);
        // Horizontal scrolling is turned off, so the options scroll only vertically.
        scroll.setScrollingDisabled(true, false);

        layout.add(scroll).grow().fill().row();

        TextView changeName = new TextView(I18n.get("change_name"), skin, "strong-white", SizingHelper.fontSizeSmall);
        scrollTable.add(changeName).padTop(SizingHelper.sw1).left().padLeft(largePadding).row();

        TextField nameTextField = new TextField(userProfile.name, skin, "default");
        scrollTable.add(nameTextField).growX().height(SizingHelper.iconSizeSmall).padTop(smallPadding).padLeft(smallPadding).padRight(smallPadding)
                .row();

        nameTextField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char keyCode) {
                // Only Enter submits. A non-empty name goes to the connector, whose reply later
                // arrives in onUserProfile. An empty name is refused with a toast, and the field
                // is reset to the name captured in show().
                if (keyCode == '\n') {
                    String newName = textField.getText();
                    if (newName.length() > 0) {
                        connector.sendNameUpdateCommand(newName);
                    } else {
                        toast(I18n.get("name_cannot_be_empty"));
                        textField.setText(userProfile.name);
                    }
                    // Moving keyboard focus to the layout takes it off the text field after either
                    // outcome.
                    stage.setKeyboardFocus(layout);
                }
            }
        });

        Table optionsTable = new Table(skin);
        scrollTable.add(optionsTable).growY().fillX().growX().pad(smallPadding).row();

        GdxTextButton changeAvatarBtn = new GdxTextButton(I18n.get("change_avatar"), skin, "buttonSolidGreen");
        changeAvatarBtn.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                stage.showDialog(new AvatarChooseDialog(skin, game) {
                    @Override
                    protected void result(Object object) {
                        // After the base dialog handles the choice, the panel is refilled from the
                        // same profile object and the dialog is closed.
                        super.result(object);
                        profilePanel.fillUserProfile(userProfile);
                        stage.closeCurrentDialogIfActive();
                    }
                });
            }
        });
        // Side padding is a twentieth of the width, for example 54 on a 1080-wide screen.
        float avatarButtonPadding = width / 20;
        changeAvatarBtn.padLeft(avatarButtonPadding).padRight(avatarButtonPadding);

        CheckBox enableNotificationsCheckBox = new com.mirator.gdx_core.actors.CheckBox(skin, I18n.get("settingsscreen_notifications"), "default", SizingHelper.iconSizeSmall, padding);
        enableNotificationsCheckBox.getLabel().setFontScale(SizingHelper.fontSizeSmall);

        // The stored flag means "disabled", so it is inverted both here and in the listener: a
        // checked box stores false.
        enableNotificationsCheckBox.setChecked(!BeanStoreManager.arePushNotificationsDisabled());
        enableNotificationsCheckBox.addListener(new CheckBoxCheckListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                super.changed(event, actor);
                boolean disable = !((com.mirator.gdx_core.actors.CheckBox) actor).isChecked();
                BeanStoreManager.setPushNotificationsDisabled(disable);
            }
        });

        // Spacing scales with height: 1920 gives about 50.5. The checkbox rows below are spaced by
        // a fifth of it, about 10.1.
        float optionsSpacing = height / 38;

        Table avatarTable = new Table(skin);
        // The empty growing cell pushes the avatar button to the right edge.
        avatarTable.add().growX();
        avatarTable.add(changeAvatarBtn).height(SizingHelper.screenHeight / 12f).right().row();

        optionsTable.add(avatarTable).padTop(height / 50).fillX().growX().row();
        optionsTable.add(enableNotificationsCheckBox).padTop(height / 40).padLeft(optionsSpacing).left();
        // An empty growing cell takes the rest of the notifications row so the checkbox stays at
        // the left.
        optionsTable.add().growX().row();

        CheckBox enableSoundCheckBox = new com.mirator.gdx_core.actors.CheckBox(skin, I18n.get("settingsscreen_sound"), "default", SizingHelper.iconSizeSmall, padding);
        enableSoundCheckBox.getLabel().setFontScale(SizingHelper.fontSizeSmall);

        enableSoundCheckBox.setChecked(SoundManager.isSoundsEnabled());
        enableSoundCheckBox.addListener(new CheckBoxCheckListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                super.changed(event, actor);
                // Sound only toggles the stored flag; nothing is started or stopped here.
                boolean enable = ((com.mirator.gdx_core.actors.CheckBox) actor).isChecked();
                SoundManager.soundEnabled(enable);
            }
        });
        optionsTable.add(enableSoundCheckBox).padTop(optionsSpacing / 5f).padLeft(optionsSpacing).left().row();

        CheckBox enableMusicCheckBox = new com.mirator.gdx_core.actors.CheckBox(skin, I18n.get("settingsscreen_music"), "default", SizingHelper.iconSizeSmall, padding);
        enableMusicCheckBox.getLabel().setFontScale(SizingHelper.fontSizeSmall);

        enableMusicCheckBox.setChecked(SoundManager.isMusicEnabled());
        enableMusicCheckBox.addListener(new CheckBoxCheckListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                super.changed(event, actor);
                boolean enable = ((com.mirator.gdx_core.actors.CheckBox) actor).isChecked();
                // Music also starts a random background track when enabled and stops playback when
                // disabled.
                SoundManager.musicEnabled(enable);
                if (enable) {
                    SoundManager.startPlayingRandomBackgroundTrack();
                } else {
                    SoundManager.stopPlayingBackgroundTrack();
                }
            }
        });
        optionsTable.add(enableMusicCheckBox).padTop(optionsSpacing / 5f).padLeft(optionsSpacing).left().row();

        // An empty row that grows vertically pushes the version label to the bottom of the options
        // table.
        optionsTable.add().growY().row();

        // The localized version text has its "%s" placeholder replaced with the platform's version
        // name, and then a fixed suffix is appended.
        String version = I18n.get("version").replace("%s", game.platformSpec.versionName()) + "/1.9.1";
        TextView versionLabel = new TextView(version, skin, "strong-white", Align.center, SizingHelper.fontSizeSmall);
        optionsTable.add(versionLabel).left().padLeft(largePadding).padTop(largePadding).padBottom(smallPadding).row();

        FastAccessPanel actionsPanel = new FastAccessPanel(skin, null);
        // Added last, so it sits below the scrolling area.
        layout.add(actionsPanel);
    }

    @Override
    public void onUserProfile(UserProfile userProfile) {
        Gdx.app.log(LOG, "onUserProfile " + userProfile.toString());

        toast(I18n.get("update_success"));
        profilePanel.fillUserProfile(userProfile);
        stage.closeCurrentDialogIfActive();
    }

    @Override
    protected void onUserProfileCleared() {
        // After the base handling, a cleared profile sends the player to the registration screen.
        super.onUserProfileCleared();
        game.setScreen(new RegisterScreen());
    }
}
