/*
 * Marks itself running and connects MQTT when started, then stops MQTT and clears the flag when
 * destroyed. NetWorkReceiver reads running so that it reconnects only while the service is up.
 */
package com.fenlanor.openui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenlanor.mqttservice.paho.ZgMqttServer;

/**
 * Keeps the MQTT connection of ZgMqttServer up while it runs.
 */
public class MQTTService extends Service {
    public static boolean running;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        ZgMqttServer.getInstance().connectMqtt();
        // START_STICKY has the system restart the service after killing it, which calls
        // onStartCommand again; the intent is not used here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        ZgMqttServer.getInstance().stopMqtt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it is controlled only through start and stop.
        return null;
    }
}
