/*
 * One shared instance owns a single MqttAsyncClient. connect builds it from the stored MQTT info,
 * and Paho calls connectComplete on every connection and reconnection, which subscribes the wanted
 * topics through refreshTopic. messageArrived parses each payload into MqttData for every
 * registered callback. The topics list mirrors what is subscribed on the current client and is
 * emptied whenever that client changes or reconnects. connect, disconnect and refreshTopic are
 * synchronized on the instance, while publish and isConnected read client once into a local
 * variable.
 */
package com.fenlanor.mqttservice.mqtt;

import android.content.Context;
import android.text.TextUtils;

import com.fenlanor.mclient.client.beans.MqttData;
import com.fenlanor.mclient.client.beans.MqttInfo;
import com.fenlanor.mclient.client.utils.AppUUID;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.mclient.common.SessionManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MQTT connection (Paho). Broker and account come from the login ("mqtt", SessionManager.getMqttInfo),
 * topics from login and home data (SessionManager.getMqttTopics). Arrivals are handed to the
 * callbacks as MqttData; state 1 = connected, 2 = connection failed or lost, 0 = disconnected.
 * Callbacks run on Paho's threads.
 */
public class MqttManager implements MqttCallbackExtended {
    public static final String TAG = "MqttManager";

    public interface MqttCallback {
        void onMqttMessage(MqttData data);

        void onMqttStateMessage(int state, String msg);
    }

    private static MqttManager instance;
    /**
     * Copy-on-write, so callbacks can be added while messageArrived or notifyState iterate on
     * Paho's threads. There is no remove, so a callback stays registered for the life of the
     * process.
     */
    private final List<MqttCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Topics subscribed on the current client; changed only under this instance's lock.
     */
    private final List<String> topics = new ArrayList<>();
    private MqttAsyncClient client;
    /**
     * Cached after first use. connect resets it so that each new client reads the current mqtt
     * info.
     */
    private String clientId;

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized MqttManager getInstance() {
        if (instance == null) {
            instance = new MqttManager();
        }
        return instance;
    }

    public void addCallback(MqttCallback callback) {
        // Duplicates are ignored, so one callback is not told about the same message twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * The broker's client id for this user (from the mqtt info), else the device id.
     */
    public String getClientId() {
        if (clientId == null) {
            MqttInfo info = SessionManager.getInstance().getMqttInfo();
            // Falls back to the device id when there is no mqtt info or its client_id is empty.
            clientId = info != null && !TextUtils.isEmpty(info.client_id) ? info.client_id : AppUUID.getUUID();
        }
        return clientId;
    }

    public boolean isConnected() {
        MqttAsyncClient c = client;
        return c != null && c.isConnected();
    }

    public synchronized void connect(Context context) {
        MqttInfo info = SessionManager.getInstance().getMqttInfo();
        if (info == null || TextUtils.isEmpty(info.ip)) {
            notifyState(2, "no mqtt info");
            return;
        }
        String uri = info.ip.contains("://") ? info.ip : "tcp://" + info.ip + ":" + (info.port > 0 ? info.port : 1883);
        // Tears down any earlier client first, so only one connection exists and its topic list
        // starts empty.
        disconnect();
        // Makes getClientId read the mqtt info again for the new client.
        clientId = null;
        try {
            client = new MqttAsyncClient(uri, getClientId(), new MemoryPersistence());
            client.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            // Paho reconnects by itself after a loss and then calls connectComplete again, which
            // resubscribes.
            options.setAutomaticReconnect(true);
            // A clean session keeps no subscriptions across connections, which is why
            // connectComplete clears topics and subscribes again; keep-alive is 30 seconds.
            options.setCleanSession(true);
            options.setKeepAliveInterval(30);
            if (!TextUtils.isEmpty(info.username)) {
                options.setUserName(info.username);
            }
            // An empty password is still sent and only null leaves it out, whereas the username is
            // skipped when empty.
            if (info.password != null) {
                options.setPassword(info.password.toCharArray());
            }
            // Success is reported through connectComplete, so this listener only reports a failed
            // first attempt, as state 2.
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    notifyState(2, "" + e.getMessage());
                }
            });
        } catch (Exception e) {
            notifyState(2, "" + e.getMessage());
        }
    }

    /**
     * Safe to call with no client; it still empties topics.
     */
    public synchronized void disconnect() {
        MqttAsyncClient c = client;
        // client is cleared before the slow teardown, so publish and isConnected see no client
        // straight away.
        client = null;
        topics.clear();
        if (c == null) {
            return;
        }
        // Read before the teardown, so state 0 is sent only when a live connection was actually
        // closed.
        boolean wasConnected = c.isConnected();
        try {
            // Allows no quiesce time and waits up to one second for the broker. Errors are logged
            // and the teardown continues.
            c.disconnectForcibly(0, 1000);
        } catch (Exception e) {
            LogUtil.e(TAG, "disconnect " + e.getMessage());
        }
        try {
            // Forces the client's resources to be released even if work is still pending.
            c.close(true);
        } catch (Exception e) {
            LogUtil.e(TAG, "close " + e.getMessage());
        }
        if (wasConnected) {
            notifyState(0, "disconnected");
        }
    }

    /**
     * Subscribes to the stored topics and drops the ones no longer stored.
     */
    public synchronized void refreshTopic() {
        // Nothing is subscribed while offline; connectComplete calls this again once connected.
        if (!isConnected()) {
            return;
        }
        // A null list counts as no topics, so every current subscription is dropped.
        List<String> wanted = SessionManager.getInstance().getMqttTopics();
        if (wanted == null) {
            wanted = new ArrayList<>();
        }
        try {
            // Iterates over a copy because topics is changed inside the loop.
            for (String topic : new ArrayList<>(topics)) {
                if (!wanted.contains(topic)) {
                    client.unsubscribe(topic);
                    topics.remove(topic);
                }
            }
            for (String topic : wanted) {
                if (!TextUtils.isEmpty(topic) && !topics.contains(topic)) {
                    // QoS 1 asks the broker for at-least-once delivery on this topic.
                    client.subscribe(topic, 1);
                    // Recorded as soon as subscribe is called, not when the broker confirms it.
                    topics.add(topic);
                }
            }
        } catch (Exception e) {
            // One failure stops the rest of the pass; topics not yet handled are tried on the next
            // refresh.
            LogUtil.e(TAG, "subscribe " + e.getMessage());
        }
    }

    public void publish(String topic, String payload) {
        MqttAsyncClient c = client;
        // Messages are not queued while offline; they are logged and dropped.
        if (c == null || !c.isConnected()) {
            LogUtil.e(TAG, "not connected, dropped: " + topic);
            return;
        }
        try {
            // QoS 1 and not retained, so the broker keeps no copy for later subscribers.
            c.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (Exception e) {
            LogUtil.e(TAG, "publish " + e.getMessage());
        }
    }

    /**
     * Sends a message to its recipient's door topic, "zghl_door/" + t.
     */
    public void sendPayload(String json) {
        // Parsed only to read the recipient t; the original JSON text is what gets published.
        // Nothing is sent when the text does not parse or t is empty.
        MqttData data = NetDataFormat.getDataByT(MqttData.class, json);
        if (data != null && !TextUtils.isEmpty(data.t)) {
            publish("zghl_door/" + data.t, json);
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // The new session starts with no subscriptions, so the list is emptied under the lock and
        // refreshTopic subscribes everything again.
        synchronized (this) {
            topics.clear();
        }
        // Subscribing is requested before listeners hear state 1, so a callback reacting to that
        // state finds the topics already asked for.
        refreshTopic();
        notifyState(1, serverURI);
    }

    @Override
    public void connectionLost(Throwable cause) {
        // With automatic reconnect on, Paho keeps trying after this, and a later connectComplete
        // reports state 1 again.
        notifyState(2, cause == null ? "connection lost" : "" + cause.getMessage());
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        MqttData data = NetDataFormat.getDataByT(MqttData.class, new String(message.getPayload(), StandardCharsets.UTF_8));
        // Payloads that are not JSON, or that have no c, are logged and not passed on.
        if (data == null || data.getC() == null) {
            LogUtil.e(TAG, "not a message on " + topic);
            return;
        }
        // Each callback is shielded from the others, so one that throws does not stop the rest
        // from being called.
        for (MqttCallback callback : callbacks) {
            try {
                callback.onMqttMessage(data);
            } catch (Exception e) {
                // an exception thrown back into Paho would drop the connection
                LogUtil.e(TAG, "onMqttMessage " + e);
            }
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * Runs on the calling thread: Paho's for connection events, and the caller's for connect and
     * disconnect.
     */
    private void notifyState(int state, String msg) {
        for (MqttCallback callback : callbacks) {
            callback.onMqttStateMessage(state, msg);
        }
    }
}
