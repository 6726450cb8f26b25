/*
 * Holds the current view size and forwards each size change to at most one registered
 * SizeChangeListener.
 */
package com.mirator.gcm.android_bridge;

import com.lorlemex.gdxug.SizeChangeListener;
import com.lorlemex.gdxug.View;

public class AndroidView implements View {
    private float width;
    private float height;

    /**
     * A single slot: addListener replaces any earlier listener and removeListener empties it.
     */
    private SizeChangeListener listener = null;

    public AndroidView(int w, int h) {
        this.width = w;
        this.height = h;
    }

    @Override
    public void addListener(SizeChangeListener l) {
        listener = l;
    }

    @Override
    public void removeListener() {
        listener = null;
    }

    @Override
    public void onSizeChange(float w, float h) {
        // The size is stored before notifying, so a listener reading getWidth or getHeight sees
        // the new values.
        width = w;
        height = h;
        if (listener != null) {
            listener.onSizeChange(w, h);
        }
    }


    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

}
