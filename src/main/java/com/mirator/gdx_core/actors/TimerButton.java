/*
 * The same once-per-second minutes:seconds countdown, shown as a button label. start makes the
 * button visible and stop hides it again.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class TimerButton extends GdxTextButton {

    private int secondsLeft;

    public TimerButton(Skin skin, String fontName, float fontScale) {
        super(null, skin, fontName, fontScale);
    }

    /**
     * For example, start(90000) sets 90 seconds; the first update shows "1:30" at once and leaves
     * 89 for the next second.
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
        // This removes every action on the button, including the repeating update, so no further
        // ticks change the text.
        clearActions();
        setVisible(false);
    }

    private void update() {
        Gdx.app.log("TimerActor", "update " + secondsLeft);
        setText(secondsLeft / 60 + ":" + secondsLeft % 60);
        secondsLeft--;
    }
}
