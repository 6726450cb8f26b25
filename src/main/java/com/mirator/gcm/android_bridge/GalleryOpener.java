/*
 * A contract for starting an image pick that later runs the given callback.
 */
package com.mirator.gcm.android_bridge;

public interface GalleryOpener {
    void getGalleryImagePath(Runnable runnable);
}
