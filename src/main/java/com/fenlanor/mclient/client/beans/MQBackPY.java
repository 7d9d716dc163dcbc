/*
 * Both fields are fixed in the constructor; the timestamp ties the reply to the MQFromPY call it
 * answers.
 */
package com.fenlanor.mclient.client.beans;

/**
 * Reply payload to a call: a type ("a" = received) and the timestamp of the call it answers.
 */
public class MQBackPY {
    public String type;
    public String timestamp;

    public MQBackPY(String type, String timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }
}
