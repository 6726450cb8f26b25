package com.mirator.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirator.gdx_core.util.BaseStorageAdapterImpl;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

import java.util.ArrayList;

/**
 * Stores the game's values in the app's default SharedPreferences, so keys written here are also
 * visible to code that reads those preferences directly (for example "common:push_disabled").
 * ReflectionUtil looks the put/get methods up with getDeclaredMethod, so every overload is declared
 * here and public.
 */
public class AndroidStorageAdapter implements BaseStorageAdapterImpl {
    private static final String LOG = "AndroidStorageAdapter";

    /**
     * Null until init(Context) runs.
     */
    private SharedPreferences preferences;

    /**
     * Must run before any other method.
     */
    public void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The preferences are already open from init(Context), so there is nothing left to set up on
     * the libGDX thread.
     */
    @Override
    public void initInLibgdxContext() {
        Log.i(LOG, "initInLibgdxContext: " + preferences.getAll().size() + " stored keys");
    }

    /**
     * A null value removes the key, so a later getLong returns 0.
     */
    @Override
    public void putLong(String key, Long value) {
        if (value == null) {
            remove(key);
        } else {
            // Goes through the primitive overload, so both overloads store the same way.
            putLong(key, value.longValue());
        }
    }

    @Override
    public void putLong(String key, long value) {
        // apply() writes to disk in the background, but a following get already sees the new
        // value.
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Returns 0 when the key is missing.
     */
    @Override
    public long getLong(String key) {
        // A stored 0 and a missing key look the same. A key holding another type throws
        // ClassCastException.
        return preferences.getLong(key, 0);
    }

    @Override
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Returns 0 when the key is missing.
     */
    @Override
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * A null value removes the key (SharedPreferences treats it so).
     */
    @Override
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key is missing.
     */
    @Override
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns false when the key is missing.
     */
    @Override
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    @Override
    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    /**
     * Returns 0 when the key is missing.
     */
    @Override
    public float getFloat(String key) {
        return preferences.getFloat(key, 0f);
    }

    /**
     * Returns a new mutable list, empty when the key is missing; callers add to and clear it.
     */
    @Override
    public ArrayList<String> getStringArray(String key) {
        ArrayList<String> list = new ArrayList<>();
        String json = preferences.getString(key, null);
        if (json == null) return list;
        // The key must hold a JSON array, as putStringArray writes it.
        JSONArray array = (JSONArray) JSONValue.parse(json);
        for (Object item : array) {
            // Null items stay null; other values become their text, so a number 5 becomes "5".
            list.add(item == null ? null : item.toString());
        }
        return list;
    }

    /**
     * The list is kept as a JSON array string; a null list removes the key.
     */
    @Override
    public void putStringArray(String key, ArrayList<String> array) {
        if (array == null) {
            remove(key);
        } else {
            // ["a","b"] is kept as that JSON string under the same key, so getString returns the
            // raw JSON.
            putString(key, JSONArray.toJSONString(array));
        }
    }

    /**
     * Logs every stored key (not the values, which include tokens).
     */
    @Override
    public void listAll() {
        for (String key : preferences.getAll().keySet()) {
            Log.d(LOG, "key " + key);
        }
    }
}
