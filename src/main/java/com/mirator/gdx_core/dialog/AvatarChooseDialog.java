/*
 * Lets the user replace their avatar with a camera or gallery image. After a choice, the game runs
 * a callback that swaps the dialog's button table for a progress label, reads the chosen file path
 * from the UnoGame instance and uploads it. The upload result replaces that label with a success
 * or error message and closes the dialog 1.8 seconds later. On success the cached user profile
 * gets the returned avatar value and the server is told about it. A touch outside the dialog hides
 * it with RESULT_CLOSED.
 */
package com.mirator.gdx_core.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.lorlemex.gdxug.UnoGame;
import com.lorlemex.gdxug.net.http.HttpBaseCommand;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.user.UserProfile;

public class AvatarChooseDialog extends ModalDialog{


    Table spriteTable;

    public AvatarChooseDialog(Skin skin, final MiraTorGame game) {
        super(I18n.get("avatar_setup_label"), skin, "dialog_white_round");
        Table contentTable = getContentTable();
        float windowWidth = getPrefWidth();
        float sw1 = SizingHelper.sw1;
        // For a 600 wide window and sw1 of 10 this gives 285, but the value is only logged.
        float itemSize = (windowWidth-sw1*3)/2;


        Gdx.app.log(LOG, "window width " + windowWidth + " item size " + itemSize);
        Gdx.app.log(LOG, "item size " + itemSize);

        contentTable.padLeft(sw1);
        // The button table is reused as the area where progress and result messages are shown.
        spriteTable = getButtonTable();
        spriteTable.setTransform(true);

        GdxTextButton buttonCamera = new GdxTextButton(I18n.get("from_camera"), skin, "buttonSolidGreen");
        buttonCamera.addListener(new ButtonClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The Runnable carries no path; handleImagePath reads it afterwards from the
                // UnoGame instance.
                game.chooseImageFromCamera(new Runnable() {
                    @Override
                    public void run() {
                        setupProgress();
                        handleImagePath();
                    }
                });

            }
        });

        GdxTextButton buttonGallery = new GdxTextButton(I18n.get("from_gallery"), skin, "buttonSolidGreen");
        buttonGallery.addListener(new ButtonClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.chooseImageFromGallery(new Runnable() {
                    @Override
                    public void run() {
                        setupProgress();
                        handleImagePath();
                    }
                });

            }
        });


        contentTable.add(buttonCamera).growX().row();
        contentTable.add(buttonGallery).growX().row();
        contentTable.row();

        // x and y are local to the dialog, so a negative value or one beyond the width or height
        // means the touch landed outside.
        addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if ( x < 0 ||x > getWidth()
                        || y < 0 || y > getHeight() )
                {
                    hide();
                    result(RESULT_CLOSED);
                }

                // Returning false leaves the touch unclaimed, so this listener gets no touchUp or
                // drag for it.
                return false;
            }
        });

        // Emptying the button table leaves only the two source buttons until a status message is
        // added.
        getButtonTable().clear();

    }

    private void setupProgress() {
        spriteTable.clear();
        setupContent(I18n.get("avatar_change_in_progress"));
        // The height is reset and the layout redone at once so the window resizes to the new label
        // before the next frame.
        setHeight(getPrefHeight());
        this.invalidateHierarchy();
        this.layout();
    }

    private void setupContent(String text) {
        TextView progressLabel = new TextView(text, getSkin(), "strong-black", SizingHelper.fontSizeMedium);
        progressLabel.setAlignment(Align.center);
        spriteTable.add(progressLabel).row();
    }




    @Override
    public float getPrefWidth() {
        float screenWidth = Gdx.graphics.getWidth();
        if(screenWidth<=320) return screenWidth*0.9f;
        return screenWidth*0.85f;
    }

    private void onUpdateSuccess() {
        spriteTable.clear();
        setupContent(I18n.get("avatar_updated"));
        setHeight(getPrefHeight());
        this.invalidateHierarchy();
        this.layout();
        closeScheduled(1.8f);
    }

    private void onUpdateFail(int code) {
        spriteTable.clear();
        // -1 is the code handleImagePath uses for a missing file, 0 is reported as no connection,
        // and any other code is appended to the generic message, for example "... 404".
        switch (code) {
            case -1:
                setupContent(I18n.get("error_image_not_found"));
                break;
            case 0:
                setupContent(I18n.get("no_connection_to_internet"));
                break;
            default:
                setupContent(I18n.get("error_during_avatar_update") + " " + code);
                break;
        }
        setHeight(getPrefHeight());
        this.invalidateHierarchy();
        this.layout();
        closeScheduled(1.8f);
    }

    private void handleImagePath() {
        String imageFilePath = UnoGame.getInstance().getImageFilePath();
        Gdx.app.log("Avatar", String.valueOf(imageFilePath));
        // Without a path no upload is started and the dialog goes straight to the not-found
        // message.
        if(imageFilePath==null){
            onUpdateFail(-1);
            return;
        }

        ((UnoGame) getStage().getGame()).uploadAvatar(imageFilePath, new HttpBaseCommand.HttpAsyncResponse<String>(){
            // output is stored as the profile's avatar and sent in the avatar update command,
            // after the success message is shown.
            @Override
            public void processFinish(String output){
                onUpdateSuccess();
                GameConnector gameConnector = GameConnector.getDefault();
                UserProfile userProfile = gameConnector.getUserProfile();
                userProfile.avatar = output;
                gameConnector.updateUserProfile(userProfile);
                gameConnector.sendAvatarUpdateCommand(output);

                Gdx.app.log(LOG, output);
            }

            @Override
            public void processError(int errorCode){
                onUpdateFail(errorCode);
                Gdx.app.log(LOG, "error "+errorCode);
            }
        });


    }
}
