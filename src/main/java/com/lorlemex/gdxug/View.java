package com.lorlemex.gdxug;

/**
 * A visible area that reports its size and tells one size listener when the size changes.
 */
public interface View {

    /**
     *  @return ширина видимой области
     */
    public float getWidth();

    /**
     *  @return высота видимой области
     */
    public float getHeight();

    public void  addListener(SizeChangeListener listener);

    /**
     * Takes no argument, so it clears the listener set by addListener.
     */
    void removeListener();

    void onSizeChange(float w,float h);
}
