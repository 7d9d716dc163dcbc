/*
 * One group of keys in the key list, headed by a project name, whose type tells the list which
 * kind of row the group is.
 */
package com.fenlanor.mclient.client.beans;

import java.util.List;

/**
 * Groups keys under one project name. type: 0 user, 1 frequent keys, 2 Bluetooth locks, 3 the
 * "expired, apply again" row.
 */
public class AllKeysGateList {
    public String project_name;
    public List<DoorKeyInfo> children;
    /**
     * Stays 0 (user) when the no-argument constructor is used or nothing else fills it.
     */
    public int type = 0;

    public AllKeysGateList() {
    }

    public AllKeysGateList(String project_name, List<DoorKeyInfo> children, int type) {
        this.project_name = project_name;
        this.children = children;
        this.type = type;
    }

    public String getProject_name() {
        return project_name;
    }

    public List<DoorKeyInfo> getChildren() {
        return children;
    }

    public int getType() {
        return type;
    }
}
