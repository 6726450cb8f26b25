/*
 * A text label that counts down whole seconds, shown as minutes:seconds and updated once per
 * second; it is hidden while stopped.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class TimerActor extends TextView {

    private int secondsLeft;

    public TimerActor(Skin skin, String fontName, float fontScale) {
        super(null, skin, fontName, fontScale);
    }

    /**
     * Any running countdown is cancelled first. The milliseconds are truncated to whole seconds,
     * so 1500 starts at 1. The repeating sequence runs update immediately and then after each
     * one-second delay.
     */
    public void start(int tickMillis) {
        stop();
        secondsLeft = tickMillis / 1000;
        addAction(forever(sequence(run(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                }), delay(1))
            )
        );
        setVisible(true);
    }

    public void stop() {
        secondsLeft = 0;
        // This removes every action on the label, including the repeating update loop that start
        // adds.
        clearActions();
        setVisible(false);
    }

    private void update() {
        Gdx.app.log("TimerActor", "update " + secondsLeft);
        // Seconds are not zero-padded, so 65 shows "1:5", and once secondsLeft goes negative it shows
        // values like "0:-1".
        setText(secondsLeft / 60 + ":" + secondsLeft % 60);
        secondsLeft--;
    }
}
