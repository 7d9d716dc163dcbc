/*
 * Holds a door unit's call request. Only f has a setter, being the one field not taken from the
 * payload itself; the other seven stay as received and match CallUpInfo field for field.
 */
package com.fenlanor.mclient.client.beans;

/**
 * Payload of a call from a door unit (callUp / callVideo). f is the caller, filled from the message.
 */
public class MQFromPY {
    public String sip;
    public String url;
    public String guid;
    public String mySip;
    public String comm;
    public String name;
    public String f;
    public String timestamp;

    public String getSip() {
        return sip;
    }

    public String getUrl() {
        return url;
    }

    public String getGuid() {
        return guid;
    }

    public String getMySip() {
        return mySip;
    }

    public String getComm() {
        return comm;
    }

    public String getName() {
        return name;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
