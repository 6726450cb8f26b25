package com.mirator.gdx_core.util.handler;

/**
 * Interface needed to run some code on UI Thread (like showing message in popup). <br/>
 * Code is placed in {@link #onSuccess(Object)}/{@link #onError(Object)}, optionally it could return true to prevent standard message
 * handling
 */
public interface UIObjectErrCallback<E, T> {

    /**
     * Return true to skip the standard handling of a success.
     */
    boolean onSuccess(T msg);

    /**
     * Return true to skip the standard handling of an error.
     */
    boolean onError(E msg);

}
