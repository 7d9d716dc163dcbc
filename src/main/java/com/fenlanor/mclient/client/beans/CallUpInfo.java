/*
 * Snapshot of an incoming call with the same eight string fields as MQFromPY, so a call can be
 * stored and read back whole.
 */
package com.fenlanor.mclient.client.beans;

/**
 * The last incoming call, as stored by SessionManager.saveCallUpInfo.
 */
public class CallUpInfo {
    public String sip;
    public String url;
    public String guid;
    public String mySip;
    public String comm;
    public String name;
    public String f;
    public String timestamp;

    public CallUpInfo() {
    }

    /**
     * Arguments go to the fields in declaration order; swapping two of the strings still compiles
     * but stores them under the wrong names.
     */
    public CallUpInfo(String sip, String url, String guid, String mySip, String comm, String name, String f, String timestamp) {
        this.sip = sip;
        this.url = url;
        this.guid = guid;
        this.mySip = mySip;
        this.comm = comm;
        this.name = name;
        this.f = f;
        this.timestamp = timestamp;
    }
}
