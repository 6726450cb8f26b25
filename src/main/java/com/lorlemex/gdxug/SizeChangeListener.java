/*
 * Callback interface that receives the new width and height after a resize.
 */
package com.lorlemex.gdxug;

public interface SizeChangeListener {

    void onSizeChange(float w,float h);
}
