package com.fenlanor.mqttservice.paho;

import android.content.Intent;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlMClientTest;
import com.fenlanor.mclient.client.ZghlMqttListener;
import com.fenlanor.openui.MQTTService;
import com.fenlanor.openui.MQTTServiceManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.CommunityServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MQTT as the app runs it: MQTTService → ZgMqttServer → MqttManager, on the server's broker. */
@RunWith(RobolectricTestRunner.class)
public class ZgMqttServerTest {
    private static CommunityServer server;

    @BeforeClass
    public static void startServer() {
        server = CommunityServer.start(0, 0);
        System.setProperty("community.server", server.baseUrl().replace(CommunityServer.PATH, ""));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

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
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, started).create().startCommand(0, 1);
        try {
            assertEquals("connected true", heard.poll(10, TimeUnit.SECONDS));
            // the subscription follows the connect asynchronously, so an early announcement may pass unheard
            String message = null;
            for (int i = 0; i < 5 && message == null; i++) {
                ZghlMClientTest.Answer door = new ZghlMClientTest.Answer();
                ZghlMClient.getInstance().openDoor("GATE0001", door);
                assertTrue(ZghlMClientTest.await(door).text, door.ok);
                message = heard.poll(2, TimeUnit.SECONDS);
            }
            assertEquals("openDoorSuccess GATE0001", message);
        } finally {
            service.destroy();
        }
    }
}
