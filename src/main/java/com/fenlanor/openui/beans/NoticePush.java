/*
 * type defaults to 0 when it is absent from the payload, which is not the value that opens a
 * notice.
 */
package com.fenlanor.openui.beans;

/**
 * Payload of a pushed notice; type 1 opens the notice.
 */
public class NoticePush {
    public String uid;
    public String notice_source;
    public int type;

    public String getUid() {
        return uid;
    }

    public String getNotice_source() {
        return notice_source;
    }

    public int getType() {
        return type;
    }
}
