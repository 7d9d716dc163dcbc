/*
 * Read-only except for status, whose setter lets the state change in place without reparsing the
 * list.
 */
package com.fenlanor.openui.beans;

/**
 * One notice of the notice list; created_at in seconds, status 0 = unread.
 */
public class NoticeItem {
    public String uid;
    public String notice_title;
    public String notice_body;
    public String notice_source;
    public String project_name;
    /**
     * Seconds, so multiply by 1000 for a millisecond timestamp.
     */
    public long created_at;
    /**
     * Defaults to 0 when the reply omits it, which reads as unread.
     */
    public int status;

    public String getUid() {
        return uid;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public String getNotice_body() {
        return notice_body;
    }

    public String getNotice_source() {
        return notice_source;
    }

    public String getProject_name() {
        return project_name;
    }

    public long getCreated_at() {
        return created_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
