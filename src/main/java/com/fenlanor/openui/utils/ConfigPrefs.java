/*
 * Gives process-wide, lazily created access to one private preferences file, opened through
 * UtilsLib's context. getInstance builds the single instance on first use, and each getter then
 * reads a key from that file.
 */
package com.fenlanor.openui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlanor.mclient.client.utils.UtilsLib;

public class ConfigPrefs {
    private final String PREFS_NAME = "share_data_v2";
    private final int PREFS_MODE = Context.MODE_PRIVATE;

    interface ConfigKeys {
        String MQTT_IP_KEY = "mqtt_ip";
    }

    private SharedPreferences prefs;

    private static ConfigPrefs instance = null;
    private static final Object LOCK = new Object();

    /**
     * Reads preferences through UtilsLib, so UtilsLib.getContext() must be usable at the first
     * getInstance call.
     */
    private ConfigPrefs() {
        prefs = UtilsLib.getContext().getSharedPreferences(PREFS_NAME, PREFS_MODE);
    }

    /**
     * Double-checked locking: the outer test skips the lock once an instance exists, and the inner
     * test stops two racing first callers from both constructing.
     */
    public static ConfigPrefs getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ConfigPrefs();
                }
            }
        }
        return instance;
    }

    public String getMqttIp() {
        // A missing key yields an empty string, never null.
        return prefs.getString(ConfigKeys.MQTT_IP_KEY, "");
    }
}
