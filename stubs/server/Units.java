// Stands in for the community's MQTT broker (embedded Moquette, in memory, loopback) and for the
// door, lift and indoor units on it: a unit listens on zghl_door/<guid> and answers on the user's
// topic with {f: guid, t: phone, c, m}, as the app's ZgMqttServer reads it.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.util.Collections;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.UTF_8;

class Units extends AbstractInterceptHandler {
    static final String DOOR_TOPIC = "zghl_door/";
    private final Server broker = new Server();
    private final Api api;

    Units(Api api, int port) throws IOException {
        this.api = api;
        Properties c = new Properties();
        c.setProperty("host", "127.0.0.1");
        c.setProperty("port", String.valueOf(port));
        c.setProperty("websocket_port", "disabled");
        c.setProperty("persistence_enabled", "false");
        c.setProperty("telemetry_enabled", "false");
        c.setProperty("netty.epoll", "false");
        c.setProperty("allow_anonymous", "false");
        // app clients sign in with their phone and the MQTT password issued at login
        broker.startServer(new MemoryConfig(c), Collections.singletonList(this), null,
                (clientId, user, password) -> password != null && api.mqttLogin(user, new String(password, UTF_8)), null);
    }

    int port() {
        return broker.getPort();
    }

    void stop() {
        broker.stopServer();
    }

    @Override
    public String getID() {
        return "units";
    }

    @Override
    public void onSessionLoopError(Throwable error) {
        error.printStackTrace();
    }

    /** What the app publishes to a unit (zghl_door/<guid>, {f: phone, t: guid, c, m}). */
    @Override
    public void onPublish(InterceptPublishMessage msg) {
        if (!msg.getTopicName().startsWith(DOOR_TOPIC)) return;
        try {
            JSONObject m = JSON.parseObject(msg.getPayload().toString(UTF_8));
            api.unitMessage(msg.getTopicName().substring(DOOR_TOPIC.length()), m.getString("f"), m.getString("c"), m.get("m"));
        } catch (RuntimeException e) {
            System.out.println("[units] unreadable message on " + msg.getTopicName() + ": " + e);
        }
    }

    /** A unit's answer to one user. */
    void send(String phone, String c, String guid, Object m) {
        JSONObject o = new JSONObject();
        o.put("f", guid);
        o.put("t", phone);
        o.put("c", c);
        o.put("m", m);
        broker.internalPublish(MqttMessageBuilders.publish().topicName(Api.userTopic(phone)).qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(o.toJSONString(), UTF_8)).build(), "units");
    }
}
