/*
 * Write-only entry for the key order request: set through setters with no getters, and flag kept
 * as a string, so the first key gets "1" and the second "2".
 */
package com.fenlanor.mclient.client.beans;

/**
 * One entry of the frequent-key order sent to /usergate/setKeySort: flag = 1-based position.
 */
public class NormalKeyPost {
    public String flag;
    public String key_type;
    public String uid;

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setKey_type(String key_type) {
        this.key_type = key_type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
