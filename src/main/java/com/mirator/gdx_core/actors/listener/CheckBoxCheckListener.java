package com.mirator.gdx_core.actors.listener;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;

/**
 * Change listener that plays a sound when a check box changes
 */
public class CheckBoxCheckListener extends ChangeListener {

    /**
     * Fires on any change, checked or unchecked.
     */
    @Override
    public void changed(ChangeEvent event, Actor actor) {
        SoundManager.play(Sounds.check);
    }
}
