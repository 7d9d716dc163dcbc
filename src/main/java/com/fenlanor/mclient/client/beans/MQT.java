/*
 * Wraps a single text in msg, set once in the constructor.
 */
package com.fenlanor.mclient.client.beans;

/**
 * Text payload of an MQTT message.
 */
public class MQT {
    public String msg;

    public MQT(String msg) {
        this.msg = msg;
    }
}
