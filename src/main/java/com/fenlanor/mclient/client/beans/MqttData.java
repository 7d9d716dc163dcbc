/*
 * Envelope of one MQTT message; m is an Object so payload beans such as MQT, MQFromPY or MQBackPY
 * fit in it, and readers must cast or convert it. t has no getter and is read through its public
 * field.
 */
package com.fenlanor.mclient.client.beans;

/**
 * One MQTT message: f = sender, t = recipient, c = command (see MQTTConstants), m = payload.
 */
public class MqttData {
    public String f;
    public String t;
    public String c;
    public Object m;

    public MqttData() {
    }

    public MqttData(String f, String t, String c, Object m) {
        this.f = f;
        this.t = t;
        this.c = c;
        this.m = m;
    }

    public String getF() {
        return f;
    }

    public String getC() {
        return c;
    }

    public Object getM() {
        return m;
    }
}
