/*
 * Reads and writes single values in the private preferences file named by NAME; put picks the
 * editor method from the value's runtime type and get picks the getter from the default's type, so
 * a key must be read with a default of the type it was stored with.
 */
package com.android.library.kit;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.library.base.BaseApplication;

/**
 * SharedPreferences access through the application context. The type of the value (put) or of
 * the default (get) picks the stored type.
 */
public class SPHelper {

    public static final String NAME = "config";

    private static SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types, such as Double or String, are stored as their toString, so put("k",
            // 1.5) writes "1.5"; a null value stores null, which removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Returns a boxed value of the default's type, so the caller's cast matches.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Integer) {
            // Reading a key stored as another type throws ClassCastException, for example getInt
            // on a key that was put as a String.
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
