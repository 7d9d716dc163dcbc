// Stands in for the community's MQTT broker (embedded Moquette, in memory, loopback) and for the
// door, lift and indoor units on it: a unit listens on zghl_door/<guid> and answers on the user's
// topic with {f: guid, t: phone, c, m}, as the app's ZgMqttServer reads it. An indoor unit shows its
// screen to a remote desktop: a frame (PNG, base64) every half second until screen_control_stop.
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

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Runs an in-memory Moquette broker on the loopback port and intercepts every publish: messages on
 * a door topic are parsed and passed to Api.unitMessage, while send publishes a unit's answer on
 * the user's topic. Screen frames run on a single scheduler thread, one task per phone and guid
 * pair. Each task is kept in shown so that a new request or a stop cancels the previous stream for
 * that pair. stop shuts down the scheduler and then the broker.
 */
class Units extends AbstractInterceptHandler {
    static final String DOOR_TOPIC = "zghl_door/";
    private final Server broker = new Server();
    private final Api api;
    private final ScheduledExecutorService screens = Executors.newSingleThreadScheduledExecutor();
    /** "phone guid" -> the frames a unit sends to a remote desktop */
    private final Map<String, ScheduledFuture<?>> shown = new ConcurrentHashMap<>();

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
        // the app sends pictures and 1 MB video chunks base64-encoded in one message (about 1.4 MB a chunk)
        c.setProperty("netty.mqtt.message_size", String.valueOf(268435455));
        // app clients sign in with their phone and the MQTT password issued at login
        broker.startServer(new MemoryConfig(c), Collections.singletonList(this), null,
                (clientId, user, password) -> password != null && api.mqttLogin(user, new String(password, UTF_8)), null);
    }

    int port() {
        return broker.getPort();
    }

    void stop() {
        screens.shutdownNow();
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

    /** Starts (or stops) the frames of unit guid's screen to phone's remote desktop. */
    void screen(String phone, String guid, boolean on) {
        ScheduledFuture<?> old = shown.remove(phone + " " + guid);
        if (old != null) old.cancel(false);
        if (on) shown.put(phone + " " + guid, screens.scheduleAtFixedRate(() -> send(phone, "screen_control_show", guid, frame(guid)), 0, 500, TimeUnit.MILLISECONDS));
    }

    /** The unit's screen: its id and the time, a PNG in base64 without line breaks, as RemoteDesktopActivity decodes it. */
    private static String frame(String guid) {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3d69f1));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        g.drawString(guid, 20, 80);
        g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date()), 20, 130);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
