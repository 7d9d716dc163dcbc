/*
 * Signs in through the client alone, then installs an MQTT listener that queues each message as
 * "type data" and each state change as "connected <bool>". It starts the MQTT service, which
 * connects with the broker details stored at sign-in. It then opens a door over HTTP and expects
 * the open-door announcement on the user's topic. closeAll runs in finally, so the connection is
 * closed even when an assertion fails.
 */
package com.fenlanor.mqttservice.paho;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlMClientTest;
import com.fenlanor.mclient.client.ZghlMqttListener;
import com.fenlanor.openui.MQTTServiceManager;
import com.fenlanor.openui.ui.Screens;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** MQTT as the app runs it: MQTTService → ZgMqttServer → MqttManager, on the server's broker. */
public class ZgMqttServerTest extends Screens {

    @Test
    public void doorOpenedOverHttpIsAnnouncedOnTheUsersTopic() throws Exception {
        ZghlMClientTest.signIn();
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        ZghlMClient.getInstance().setMqttListener(new ZghlMqttListener() {
            @Override
            public void onReceiveMessage(String type, String data) {
                heard.add(type + " " + data);
            }

            @Override
            public void onConnectionStateChange(boolean connected, String msg) {
                heard.add("connected " + connected);
            }
        });
        // as after sign-in: the manager asks for the service, which connects with the stored broker details
        MQTTServiceManager.getInstance().startService();
        try {
            startMqtt();
            // The first queued entry must be the successful connect, within 10 seconds.
            assertEquals("connected true", heard.poll(10, TimeUnit.SECONDS));
            // the subscription follows the connect asynchronously, so an early announcement may pass unheard
            String message = null;
            // At most five door openings, each followed by up to 2 seconds of waiting. The loop
            // stops at the first entry heard.
            for (int i = 0; i < 5 && message == null; i++) {
                call(l -> ZghlMClient.getInstance().openDoor("GATE0001", l));
                message = heard.poll(2, TimeUnit.SECONDS);
            }
            assertEquals("openDoorSuccess GATE0001", message);
        } finally {
            closeAll();
        }
    }
}
