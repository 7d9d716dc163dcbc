/*
 * Stores and reads single values in private SharedPreferences files, named share_data by default.
 * putToFile and the three-argument get name another file. Each value is stored by its runtime
 * class and read back by the class of the default.
 */
package com.fenlanor.openui.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in SharedPreferences. The type is taken from the value on put and from the
 * default on get, so a key must be read with a default of the type it was stored with.
 * init(Application) must run first, from the Application.
 */
public class SpUtil {
    private static final String FILE_NAME = "share_data";
    /**
     * Null until init runs, so any call before that fails with a NullPointerException.
     */
    private static Context context;

    public static void init(Application application) {
        context = application;
    }

    public static void put(String key, Object value) {
        putToFile(key, value, FILE_NAME);
    }

    public static void putToFile(String key, Object value, String spFile) {
        // MODE_PRIVATE keeps the file readable by this app only.
        SharedPreferences.Editor editor = context.getSharedPreferences(spFile, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Every other type, such as Double or String, is stored as its toString() text:
            // put("k", 1.5) saves the string "1.5", which must be read back with a String default.
            // A null value is passed to putString as null.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right afterwards sees the new value.
        editor.apply();
    }

    public static Object get(String key, Object def) {
        return get(key, def, FILE_NAME);
    }

    public static Object get(String key, Object def, String spFile) {
        SharedPreferences sp = context.getSharedPreferences(spFile, Context.MODE_PRIVATE);
        if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        }
        // Any other default must be a String or null to pass this cast. Reading a key stored with
        // a different type makes SharedPreferences throw ClassCastException.
        return sp.getString(key, (String) def);
    }

    public static void clear() {
        // Only the default file is cleared; files named in putToFile keep their values.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
