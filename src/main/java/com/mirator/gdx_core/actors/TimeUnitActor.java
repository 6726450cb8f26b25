/*
 * A horizontal bar that shrinks from full width to nothing as a countdown runs out, drawn from a
 * plain white texture tinted from green toward red. setActive records the start time and the total
 * length. Each act then recomputes the remaining time from the wall clock, and drawing stops once
 * that time reaches zero.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class TimeUnitActor extends Image {
    private long absTime;
    protected long timeLeft, timeMax;
    protected boolean active = false;
    private Texture texture;
    float scale, red, green;

    public TimeUnitActor() {
        // The white 128 by 16 pixel texture is stretched to the actor's bounds and coloured by the
        // batch, so one texture serves every colour.
        Pixmap p = new Pixmap(128, 16, Pixmap.Format.RGBA8888);
        p.setColor(Color.WHITE);
        p.fillRectangle(0, 0, 128, 16);
        texture = new Texture(p);
        p.dispose();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        long now = System.currentTimeMillis();
        long diff = now - absTime;

        // The timeLeft passed to setActive is overwritten here on the next frame with timeMax
        // minus the elapsed time.
        timeLeft = timeMax - diff;

        scale = (float) timeLeft / timeMax;
        if (scale <= 0) {
            scale = 0;
            active = false;
        } else if (scale > 0.333f) {
            red = scale / 2;
            green = 1;
        } else {
            red = 1;
            green = scale / 2;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (active) {
            batch.setColor(red, green, 0, 1);
            // The width is scaled by the remaining fraction while the height is kept.
            batch.draw(texture, getX(), getY(), getWidth() * scale, getHeight());
        }
    }

    public void setActive(boolean active, long maxTime, long timeLeft) {
        this.active = active;
        if (active) {
            absTime = System.currentTimeMillis();
        }
        timeMax = maxTime;
        this.timeLeft = timeLeft;
    }
}
