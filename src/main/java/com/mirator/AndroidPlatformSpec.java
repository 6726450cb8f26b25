/*
 * Supplies build identifiers to the shared platform layer; each of the three methods returns a
 * fixed constant rather than querying the device.
 */
package com.mirator;

import com.mirator.gdx_core.PlatformSpec;

public class AndroidPlatformSpec extends PlatformSpec {

    @Override
    public int versionCode() {
        return 73;
    }

    @Override
    public String versionName() {
        return "1.9.0";
    }

    @Override
    public String deviceId() {
        return "1.9.0";
    }
}
