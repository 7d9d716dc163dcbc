package com.fenlanor.openui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mqttservice.paho.ZgMqttServer;

/**
 * Reconnects MQTT when the network comes back.
 */
public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        LogUtil.d("NetWorkReceiver", "network connected=" + connected);
        if (connected && MQTTService.running) {
            ZgMqttServer.getInstance().connectMqtt();
        }
    }
}
