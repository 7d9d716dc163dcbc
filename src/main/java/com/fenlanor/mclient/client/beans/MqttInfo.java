/*
 * Only the topic list has a getter; the connection fields are public and read directly.
 */
package com.fenlanor.mclient.client.beans;

import java.util.List;

/**
 * MQTT broker account (login "mqtt") and the topics to subscribe. ip may carry a scheme
 * ("tcp://", "ssl://"); without one, tcp is used.
 */
public class MqttInfo {
    public String ip;
    /**
     * A plain int, left 0 when the reply has no port.
     */
    public int port;
    public String username;
    public String password;
    public String client_id;
    public List<String> subscribe_topic;

    public List<String> getSubscribe_topic() {
        return subscribe_topic;
    }
}
