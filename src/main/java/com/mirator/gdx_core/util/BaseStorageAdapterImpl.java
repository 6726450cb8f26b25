/*
 * Defines a key-value storage contract with typed get and put per key, key removal, string lists,
 * a libGDX-context init hook and a listing call. BeanStoreManager reads and writes all its
 * settings through it.
 */
package com.mirator.gdx_core.util;

import java.util.ArrayList;

public interface BaseStorageAdapterImpl {
    void putLong(String key, Long value);
    long getLong(String key);
    void putInt(String key, int value);
    int getInt(String key);
    void putString(String key, String value);
    String getString(String key);
    void putBoolean(String key, boolean value);
    boolean getBoolean(String key);
    void remove(String key);
    void putFloat(String key, float value);
    float getFloat(String key);
    ArrayList<String> getStringArray(String key);
    void putStringArray(String key, ArrayList<String> array);
    void initInLibgdxContext();
    void listAll();
    /**
     * Overloads the boxed putLong; a call with a primitive long resolves to this one.
     */
    void putLong(String key, long value);
}
