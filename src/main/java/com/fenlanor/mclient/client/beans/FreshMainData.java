/*
 * Home data reply holder: room, the MQTT topics and the flat values are typed, while normal,
 * keyNormal, copLock and appConfig stay JSON text that readers parse again, such as appConfig into
 * AppConfigInfo.
 */
package com.fenlanor.mclient.client.beans;

import java.util.List;

/**
 * Home data reply (/api/fresh_data). normal, keyNormal, copLock and appConfig are kept as JSON text.
 */
public class FreshMainData {
    public RoomInfo room;
    public String normal;
    public String keyNormal;
    public List<String> all;
    public int set_face;
    public List<String> project_uid;
    public String room_id;
    public int lock;
    public String copLock;
    public String local_phone;
    public int couponCount;
    public String appConfig;
    /**
     * Typed as MqttInfo, the same shape the login's mqtt text describes.
     */
    public MqttInfo mqtt_topic;

    public RoomInfo getRoom() {
        return room;
    }

    public String getNormal() {
        return normal;
    }

    public String getKeyNormal() {
        return keyNormal;
    }

    public List<String> getAll() {
        return all;
    }

    public int getSet_face() {
        return set_face;
    }

    public List<String> getProject_uid() {
        return project_uid;
    }

    /**
     * Named getroom_id with a lower-case r, unlike the other getters; callers must use this exact
     * spelling.
     */
    public String getroom_id() {
        return room_id;
    }

    public int getLock() {
        return lock;
    }

    public String getCopLock() {
        return copLock;
    }

    public String getLocal_phone() {
        return local_phone;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public String getAppConfig() {
        return appConfig;
    }

    public MqttInfo getMqtt_topic() {
        return mqtt_topic;
    }
}
