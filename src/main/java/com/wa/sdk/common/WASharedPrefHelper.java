/*
 * Wraps one private SharedPreferences file behind typed getters and savers; each save opens its
 * own editor, commits one key and returns whether the write reached storage.
 */
package com.wa.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Reads and writes one named SharedPreferences file.
 */
public class WASharedPrefHelper {

    private final SharedPreferences mPreferences;

    private WASharedPrefHelper(Context context, String name) {
        // The system caches preferences per name, so separate helpers for the same name share the
        // same data.
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static WASharedPrefHelper newInstance(Context context, String name) {
        return new WASharedPrefHelper(context, name);
    }

    public String getString(String key, String defValue) {
        // Asking for a key under a different type than it was saved with throws
        // ClassCastException.
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public boolean saveString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the disk write finishes;
        // false means it failed.
        return mPreferences.edit().putString(key, value).commit();
    }

    public boolean saveInt(String key, int value) {
        return mPreferences.edit().putInt(key, value).commit();
    }

    public boolean saveBoolean(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean saveLong(String key, long value) {
        return mPreferences.edit().putLong(key, value).commit();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public boolean remove(String key) {
        return mPreferences.edit().remove(key).commit();
    }

    public Map<String, ?> getAll() {
        // The returned map must not be modified; writes go through the save methods.
        return mPreferences.getAll();
    }
}
