/*
 * Platform-supplied app version name, version code and device id.
 */
package com.mirator.gdx_core;

public abstract class PlatformSpec {

    public abstract String versionName();

    public abstract int versionCode();

    public abstract String deviceId();

}
