package com.mirator.gdx_core.util.handler;

/**
 * Interface needed to run some code on UI Thread (like showing message in popup). <br/>
 * Code is placed in {@link #handleMessage(Object)}, optionally it could return true to prevent standard message
 * handling
 */
public interface UIObjectCallback<T> {

    /**
     * Return true to skip the standard message handling.
     */
    public boolean handleMessage(T msg);

}
