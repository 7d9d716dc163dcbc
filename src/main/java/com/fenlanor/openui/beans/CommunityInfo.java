/*
 * Unlike most beans here, its fields are private with setters, so it can be filled by hand as well
 * as parsed. It is Serializable so that SelectedInfo can write it into a parcel, and a null
 * instance travels as null.
 */
package com.fenlanor.openui.beans;

import java.io.Serializable;

/**
 * The community picked in the key application.
 */
public class CommunityInfo implements Serializable {
    private String uid;
    private String project_name;
    private String project_name_path;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getProject_name_path() {
        return project_name_path;
    }

    public void setProject_name_path(String project_name_path) {
        this.project_name_path = project_name_path;
    }
}
