/*
 * scene2d Stage that forwards the Android back key to an onBackPressed hook, which subclasses
 * override. It keeps at most one ModalDialog open at a time and one reusable Notification actor
 * shown with fade actions. Screen changes go through the game reference, which is set only by the
 * two-argument constructor and cleared on dispose.
 */
package com.mirator.gdx_core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.mirator.gdx_core.actors.ModalDialog;
import com.mirator.gdx_core.actors.Notification;
import com.mirator.gdx_core.dialog.OverlayDialog;

public class OwnStage extends Stage {
    protected String LOG = this.getClass().getSimpleName();
    public ModalDialog activeDialog;
    protected Notification notification = null;
    MiraTorGame game;

    /**
     * With this constructor game stays null, so moveToScene does nothing and showNotification
     * cannot create its notification.
     */
    public OwnStage(Viewport viewPort) {
        super(viewPort);
    }

    public OwnStage(Viewport viewPort, MiraTorGame game) {
        super(viewPort);
        this.game = game;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Vibrates for 50 ms and runs the hook. The key is still passed to super, so actors with
        // focus also receive it.
        if (keyCode == Input.Keys.BACK) {
            Gdx.input.vibrate(50);
            onBackPressed();
        }
        return super.keyDown(keyCode);
    }

    /**
     * Empty by default; subclasses override it to handle back.
     */
    public void onBackPressed() {
    }

    public boolean isOverlayDialogActive() {
        return activeDialog != null && activeDialog instanceof OverlayDialog;
    }
    public ModalDialog getActiveDialog() {
        return activeDialog;
    }
    /**
     * Returns whether a dialog was open, after hiding it and forgetting it.
     */
    public boolean closeCurrentDialogIfActive() {
        if (activeDialog != null) {
            activeDialog.hide();
            activeDialog = null;
            return true;
        }
        return false;
    }
    /**
     * Hides any previous dialog first, so only the newest one is tracked as active.
     */
    public void showDialog(ModalDialog modalDialog) {
        closeCurrentDialogIfActive();
        this.activeDialog = modalDialog;
        this.activeDialog.show(this);
    }
    public void moveToScene(BaseCommandExecutableScreen screen) {
        if (game != null) {
            game.setScreen(screen);
        }
    }

    /**
     * Drops the game reference and detaches the notification along with its pending fades.
     */
    @Override
    public void dispose() {
        super.dispose();
        game = null;
        if(notification != null) {
            notification.clearActions();
            notification.remove();
            notification = null;
        }
    }
    public MiraTorGame getGame() {
        return game;
    }

    /**
     * One Notification is created lazily, which needs game.skin, and is reused with a new label
     * afterwards. fadeOut(0) first resets alpha so each call fades in from transparent. This
     * version has no timed removal, so the notification stays until hideNotification.
     */
    public void showNotification(String text) {
        Gdx.app.debug(LOG, "showNotification " + text);
        if(notification == null)
            notification = new Notification(game.skin, text);
        else {
            notification.updateLabel(text);
        }
        float duration = 0.3f;
        notification.addAction(Actions.sequence(
                Actions.fadeOut(0),
                Actions.fadeIn(duration)
        ));
        addActor(notification);
    }

    /**
     * Same as above, but removes itself after fade-in 0.3 s, the given delay and fade-out 0.3 s. A
     * delay of 2 keeps it visible for 2.6 s in total.
     */
    public void showNotification(String text, float delay) {
        Gdx.app.log(LOG, "showNotification: text="+text+", delay="+delay);
        Gdx.app.log(LOG, "showNotification: notification==null="+(notification == null));
        if(notification == null)
            notification = new Notification(game.skin, text);
        else {
            notification.updateLabel(text);
        }
        float duration = 0.3f;
        notification.addAction(Actions.sequence(
                Actions.fadeOut(0),
                Actions.fadeIn(duration),
                Actions.delay(delay),
                Actions.fadeOut(duration),
                Actions.removeActor()
        ));
        addActor(notification);
    }

    public void hideNotification() {
        if(notification != null) {
            // Clearing first stops any running timed sequence before the notification is taken off
            // the stage.
            notification.clearActions();
            float duration = 0.3f;
            notification.addAction(Actions.sequence(
                    Actions.fadeOut(duration),
                    Actions.removeActor()
            ));
            notification.remove();
        }
    }

}
