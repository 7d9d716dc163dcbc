/*
 * Builds explicit intents for MQTTService with the UtilsLib context, so UtilsLib.init must have
 * run first.
 */
package com.fenlanor.openui;

import android.content.Context;
import android.content.Intent;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.UtilsLib;

/**
 * Starts and stops MQTTService from anywhere in the app.
 */
public class MQTTServiceManager {
    private static final MQTTServiceManager instance = new MQTTServiceManager();

    public static MQTTServiceManager getInstance() {
        return instance;
    }

    public void startService() {
        Context context = UtilsLib.getContext();
        try {
            // Starting a service that is already running calls its onStartCommand again, which
            // asks ZgMqttServer to connect once more.
            context.startService(new Intent(context, MQTTService.class));
        } catch (IllegalStateException e) {
            // Android 8+ refuses to start a service while the app is in the background.
            LogUtil.e("MQTTServiceManager", "startService " + e.getMessage());
        }
    }

    public void stopService() {
        Context context = UtilsLib.getContext();
        // Leads to MQTTService.onDestroy, which stops MQTT and clears the running flag; stopping a
        // service that is not running does nothing.
        context.stopService(new Intent(context, MQTTService.class));
    }
}
