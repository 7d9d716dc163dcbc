/*
 * Implemented by the app to receive each incoming command as a type and its data text, and each
 * connect or disconnect with a message.
 */
package com.fenlanor.mclient.client;

/**
 * MQTT events for the app: commands (see MQTTConstants) and connection state.
 */
public interface ZghlMqttListener {
    void onReceiveMessage(String type, String data);

    void onConnectionStateChange(boolean connected, String msg);
}
