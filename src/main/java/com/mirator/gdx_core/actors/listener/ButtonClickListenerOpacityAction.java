/*
 * Plays the button sound the moment the actor is pressed, fades it fully out over 0.2 seconds
 * while held and fades it back in over 0.2 seconds on release, leaving click detection to
 * ClickListener.
 */
package com.mirator.gdx_core.actors.listener;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;

/**
 * Click listener that plays a sound and fades the actor out while pressed
 */
public class ButtonClickListenerOpacityAction extends ClickListener {


    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        SoundManager.play(Sounds.button);
        event.getListenerActor().addAction((Actions.fadeOut(0.2f)));
        // Unlike ButtonClickListener, the parent's return value is passed through, and it decides
        // whether touchUp is delivered to this listener.
        return super.touchDown(event, x, y, pointer, button);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        event.getListenerActor().addAction((Actions.fadeIn(0.2f)));
        super.touchUp(event, x, y, pointer, button);
    }
}
