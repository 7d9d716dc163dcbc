/*
 * Every read and write goes through read and write, which map the Java type of a default or value
 * to the matching SharedPreferences getter or putter. The user methods and the oauth methods
 * differ only in which file they open.
 */
package com.fenlanor.mclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlanor.mclient.client.utils.UtilsLib;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's two preference files: the user session ("zghl_mclient", cleared on logout) and
 * the app authorisation ("zghl_mclient_oauth"). The default's type picks how a value is read, so
 * read a key with a default of the type it was stored with.
 */
public class PrefsStore {
    private static final String FILE_USER = "zghl_mclient";
    private static final String FILE_OAUTH = "zghl_mclient_oauth";

    /**
     * Opens the named file through UtilsLib's context on each call, so UtilsLib.init must have run
     * first; MODE_PRIVATE keeps the file to this app.
     */
    private static SharedPreferences prefs(String file) {
        return UtilsLib.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object def) {
        return read(prefs(FILE_USER), key, def);
    }

    public static void put(String key, Object value) {
        write(prefs(FILE_USER), key, value);
    }

    public static void remove(String key) {
        prefs(FILE_USER).edit().remove(key).apply();
    }

    /**
     * Removes every key in the user file at once and leaves the oauth file as it was.
     */
    public static void clearPrefs() {
        prefs(FILE_USER).edit().clear().apply();
    }

    public static Object getOauth(String key, Object def) {
        return read(prefs(FILE_OAUTH), key, def);
    }

    public static void putOauth(String key, Object value) {
        write(prefs(FILE_OAUTH), key, value);
    }

    public static void removeOauth(String key) {
        prefs(FILE_OAUTH).edit().remove(key).apply();
    }

    public static void clearOauth() {
        prefs(FILE_OAUTH).edit().clear().apply();
    }

    /**
     * Listens to changes of the oauth file (where base_url lives); one listener per key, a new one
     * replaces the old. Held here, since SharedPreferences keeps listeners only weakly.
     */
    public static void registerListener(String key, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // put returns the listener stored earlier under this key, and that one is unregistered
        // before the new one is added, so registering again under one key leaves a single
        // listener.
        SharedPreferences.OnSharedPreferenceChangeListener old = LISTENERS.put(key, listener);
        if (old != null) {
            prefs(FILE_OAUTH).unregisterOnSharedPreferenceChangeListener(old);
        }
        prefs(FILE_OAUTH).registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Keyed by the name the caller passes, not by a preference key. No entry is ever removed, so a
     * registered listener stays alive for the life of the process.
     */
    private static final Map<String, SharedPreferences.OnSharedPreferenceChangeListener> LISTENERS = new HashMap<>();

    private static Object read(SharedPreferences sp, String key, Object def) {
        // The default's runtime type chooses the getter. Reading a key stored as an Integer with a
        // default of 0L makes SharedPreferences throw ClassCastException.
        if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        } else if (def instanceof Double) {
            // SharedPreferences has no double type, so doubles are stored as the long with the
            // same bits and turned back here; a value such as 1.5 round-trips exactly.
            return Double.longBitsToDouble(sp.getLong(key, Double.doubleToRawLongBits((Double) def)));
        }
        // Any other default, null included, is treated as a String. A default of any other type
        // throws ClassCastException at this cast.
        return sp.getString(key, (String) def);
    }

    /**
     * A null value removes the key.
     */
    private static void write(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // Removing the key on null makes a later read return its default instead of an old value.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            // Mirrors the Double branch of read: the raw bits are stored as a long.
            editor.putLong(key, Double.doubleToRawLongBits((Double) value));
        } else {
            // Other types are saved as their toString text and can be read back only as a String.
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background, while the new value is visible to the next read
        // at once.
        editor.apply();
    }
}
