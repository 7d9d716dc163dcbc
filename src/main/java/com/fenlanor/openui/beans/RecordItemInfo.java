/*
 * Read-only holder of one application. Status arrives both as a code and as ready-made text, so
 * logic should compare record_status, not the text.
 */
package com.fenlanor.openui.beans;

/**
 * One key application; record_status "1" waiting, "2" passed, "3" refused; created_at in seconds.
 */
public class RecordItemInfo {
    /**
     * Compare with equals against the string codes; a null or unknown code matches none of them.
     */
    public String record_status;
    public String record_status_txt;
    public String audit_remark;
    /**
     * Seconds; multiply by 1000 for milliseconds.
     */
    public long created_at;
    public String project;
    public String building;
    public String room;
    public String record_identity_txt;
    public String user_realname;
    public String record_remark;

    public String getRecord_status() {
        return record_status;
    }

    public String getRecord_status_txt() {
        return record_status_txt;
    }

    public String getAudit_remark() {
        return audit_remark;
    }

    public long getCreated_at() {
        return created_at;
    }

    public String getProject() {
        return project;
    }

    public String getBuilding() {
        return building;
    }

    public String getRoom() {
        return room;
    }

    public String getRecord_identity_txt() {
        return record_identity_txt;
    }

    public String getUser_realname() {
        return user_realname;
    }

    public String getRecord_remark() {
        return record_remark;
    }
}
