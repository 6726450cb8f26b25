/*
 * Gives pressed actors a shrink feedback: on press the listener actor shrinks by 1% of its width
 * and 5% of its height over 0.2 seconds, and on release it grows back by the same amount while the
 * button sound plays. After the release the listener clears its pressed state and stops the event
 * from reaching other actors.
 */
package com.mirator.gdx_core.actors.listener;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;

/**
 * Click listener that shrinks the actor while pressed and plays a sound on release
 */
public class ButtonClickListener extends ClickListener {
    private static float scalingFactorX = 0.01f;
    private static float scalingFactorY = 0.05f;
    private float[] originSize;


    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        Actor listenerActor = event.getListenerActor();
        // The size is captured only on the first press and reused, so every press moves by the
        // same amount; a 200 by 80 actor shrinks by 2 and 4 and then grows back by 2 and 4.
        if (originSize == null) {
            originSize = new float[2];
            originSize[0] = listenerActor.getWidth();
            originSize[1] = listenerActor.getHeight();
        }
        listenerActor.addAction(Actions.sizeBy(-originSize[0] * scalingFactorX, -originSize[1] * scalingFactorY, 0.2f));
        super.touchDown(event, x, y, pointer, button);
        // Always returns true so this listener keeps receiving touchUp, whatever the parent class
        // decided.
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        SoundManager.play(Sounds.button);
        Actor listenerActor = event.getListenerActor();
        listenerActor.addAction(Actions.sizeBy(originSize[0] * scalingFactorX, originSize[1] * scalingFactorY, 0.2f));

        // The parent's touchUp is where clicked is fired, so overrides of clicked run before
        // cancel and stop below.
        super.touchUp(event, x, y, pointer, button);
        cancel();
        event.stop();
    }
}
