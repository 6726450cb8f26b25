/*
 * Serves as the common base for screens, adding helpers for friend requests, the update-ready
 * dialog, and short-lived overlays and labels. Every overlay goes through __replaceOverlayAndShow,
 * so when an OverlayDialog is already open its content is swapped instead of a second dialog being
 * stacked. The coin and label overlays close the active dialog at the end of their animation,
 * while the progress overlay stays until some other code closes it. listenToLayoutSizeChanges and
 * removeLayoutChangeListener form a pair that animates the layout to new view sizes and calls the
 * onLayoutSizeChangedCallback hook for subclasses.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.lorlemex.gdxug.SizeChangeListener;
import com.lorlemex.gdxug.net.http.HttpBaseCommand;
import com.lorlemex.gdxug.net.http.UserRelations;
import com.mirator.gdx_core.BaseCommandExecutableScreen;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.dialog.OverlayDialog;
import com.mirator.gdx_core.dialog.UpdateReadyDialog;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.base.BaseUserProfile;
import com.mirator.gdx_core.util.beans.game.CurrentGameBean;
import com.mirator.gdx_core.util.handler.UIObjectCallback;

public abstract class BaseHelperScreen extends BaseCommandExecutableScreen {

    /**
     * All screens share the same CurrentGameBean singleton instance.
     */
    protected CurrentGameBean gameBean = CurrentGameBean.getInstance();

    @Override
    protected MiraTorGame getGame() {
        return game;
    }

    protected void sendFriendRequest(final BaseUserProfile userProfile, final UIObjectCallback onRequestCompleted) {
        // The name is captured before the async call so the success message can fill it into the
        // "%s" placeholder.
        final String name = userProfile.name;
        UserRelations.add(userProfile.id, new HttpBaseCommand.HttpAsyncResponse<Integer>() {
            @Override
            public void processFinish(Integer response) {
                SoundManager.play(Sounds.notification_bubble);
                Gdx.app.log("profilePopup", "UserRelations.add: reqId= " + userProfile.id + " responseCode=" + response);
                // Response code 3 shows the "already sent" message, and any other code is treated
                // as a fresh request; the sound plays in both cases.
                if (response == 3) {
                    showNotification(I18n.get("friend_req_already_sendt"), 2.0f);

                } else {
                    showNotification(I18n.get("friend_req_sendt").replace("%s", name), 2.0f);
                }
                // The callback runs only on the success path and gets null; processError never
                // calls it.
                if (onRequestCompleted != null)
                    onRequestCompleted.handleMessage(null);
            }

            @Override
            public void processError(int errorCode) {
                toast(I18n.get("error_")+errorCode);
                // On error the player sees the code in a toast, and the same code is sent as a
                // "adding_friend" analytics event.
                game.analytics.sendGAEvent("adding_friend", ""+errorCode);
            }
        });
    }

    @Override
    public void onUpdateReady() {
        SoundManager.play(Sounds.initialshowtask);
        stage.showDialog(new UpdateReadyDialog(skin) {
            @Override
            protected void result(Object object) {
                super.result(object);
                // Whatever button is chosen, the dialog closes itself after the base handling.
                stage.closeCurrentDialogIfActive();
            }
        });
    }

    protected void showOverlayWithCoins(Long offerPrice, RunnableAction runnableAction) {
        final Table infoMessageView  = new Table(skin);
        TextView label = new TextView(""+offerPrice, skin, "default", Align.right, SizingHelper.fontSizeBig);
        infoMessageView.add(new Image(skin, "icon_coin")).size(SizingHelper.iconSizeSmall).padRight(SizingHelper.sw1);
        infoMessageView.add(label).row();
        infoMessageView.setPosition((SizingHelper.screenWidth - infoMessageView.getWidth()) / 2, (SizingHelper.screenHeight - infoMessageView.getHeight()) / 2);

        SoundManager.play(Sounds.coins_long);
        // The sequence fades in over 0.3 s, then moves toward 70% of the screen height for 1.3 s
        // while fading out over the first 0.6 s. It then closes the active dialog, runs the
        // caller's action and finally removes the view.
        infoMessageView.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.parallel(Actions.moveTo(SizingHelper.screenWidth / 2, SizingHelper.screenHeight * 0.7f, 1.3f), Actions.fadeOut(0.6f)), new RunnableAction(){
            @Override
            public void run () {
                stage.closeCurrentDialogIfActive();
            }
        }, runnableAction, Actions.removeActor()));
        __replaceOverlayAndShow(infoMessageView);
    }

    protected void showOverlayWithLabel(String message) {
        // The duration is the message length divided by 10 as an integer, with a floor of 2.4 s:
        // 35 characters give 3 s, and 20 characters give 2, which is raised to 2.4 s.
        final float duration = Math.max(message.length()/10, 2.4f);
        final TextView infoMessageView = new TextView(message, skin, "default", Align.right, SizingHelper.fontSizeBig);
        SoundManager.play(Sounds.notification_bubble);
        // The label is centred on the point at 70% of the screen height as it moves, and the
        // fade-out lasts the same duration, so it vanishes just as it arrives.
        infoMessageView.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.3f)), Actions.parallel(Actions.moveToAligned(SizingHelper.screenWidth / 2, SizingHelper.screenHeight * 0.7f, Align.center, duration), Actions.fadeOut(duration)), new RunnableAction(){
            @Override
            public void run () {
                infoMessageView.remove();
                stage.closeCurrentDialogIfActive();
            }
        }));

        __replaceOverlayAndShow(infoMessageView);
    }

    /**
     * The label goes straight onto the stage rather than into an overlay dialog, so it neither
     * closes nor replaces an open dialog and removes itself after about 2.4 s.
     */
    public void showLabel(String text, final float originX, final float originY) {
        TextView label = new TextView(text, skin, "default-gray");
        Group group = new Group();
        Gdx.app.log(LOG, "img width "+label.getWidth() + " " + label.getHeight());

        Image bgImg = new Image(skin, "chat_message_other");
        group.addActor(bgImg);
        group.addActor(label);

        // The bubble is 20% larger than the label in each direction, and the label is centred
        // inside it, which leaves an even margin all round.
        bgImg.setSize(label.getWidth() * 1.2f, label.getHeight() * 1.2f);

        label.setPosition(bgImg.getWidth() / 2, bgImg.getHeight() / 2, Align.center);
        group.setSize(bgImg.getWidth(), bgImg.getHeight());

        group.addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.delay(2f),
                Actions.fadeOut(0.2f), Actions.removeActor()));
        stage.addActor(group);

        group.setOrigin(Align.center);
        // Aligning by Align.bottom puts the bubble's bottom-centre on the given point, so it sits
        // just above that point.
        group.setPosition(originX, originY, Align.bottom);
    }

    protected void showOverlayWithProgress(String message) {
        Table table = new Table(skin);
        TextView infoMessageView = new TextView(message, skin, "default", Align.right, SizingHelper.fontSizeBig);
        Image progressImg = new Image(skin, "progress_round");
        float size = SizingHelper.iconSizeBiggest;
        progressImg.setSize(size, size);
        progressImg.setOrigin(Align.center);
        table.add(progressImg).size(size, size).center().row();
        table.setTransform(true);
        // The spinner turns 120° and then 150° in one-second steps forever, which makes its speed
        // change; the overlay has no timeout of its own.
        progressImg.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(120,1f), Actions.rotateBy(150,1f))));


        table.add(infoMessageView).row();
        __replaceOverlayAndShow(table);
    }

    private void __replaceOverlayAndShow(Actor messageView) {
        // The cast is guarded by isOverlayDialogActive, so the active dialog is only treated as an
        // OverlayDialog when the stage reports that one is open.
        if (stage.isOverlayDialogActive()) {
            ((OverlayDialog) stage.getActiveDialog()).replaceContent(messageView);
        } else {
            OverlayDialog overlayDialog = new OverlayDialog(skin, messageView);
            stage.showDialog(overlayDialog);
        }
    }

    protected void listenToLayoutSizeChanges(final float chatWritingPanelHeight) {
        if(game.getView() != null) {
            game.getView().addListener(new SizeChangeListener() {
                @Override
                public void onSizeChange(float width, float height) {
                    Gdx.app.log("INFO", "Visible area: " + width + "   " + height);
                    Gdx.app.log("INFO", "Stage area: " + stage.getWidth() + "   " + stage.getHeight());

                    float keyboardHeight = game.getKeyboardHeight();
                    float newY = height - chatWritingPanelHeight;
                    Gdx.app.log("INFO", "newY: "+newY+" "+chatWritingPanelHeight);
                    // The layout is resized to the visible area and moved up by the keyboard
                    // height over 0.27 s.
                    layout.addAction(Actions.sizeTo(width, height, 0.27f));
                    layout.addAction(Actions.moveTo(0, keyboardHeight, 0.27f));

                    // The hook runs right after the animations are queued, so the layout has not
                    // yet reached its new size when subclasses react.
                    onLayoutSizeChangedCallback(width, height);
                }
            });
        }
    }

    /**
     * The default does nothing, so screens that do not need resize events can ignore this hook.
     */
    protected void onLayoutSizeChangedCallback(float width, float height) {
        // to be overridden
    }

    protected void removeLayoutChangeListener() {
        // The same null check as when adding means nothing is done when the game has no view.
        if(game.getView() != null)
            game.getView().removeListener();
    }
}
