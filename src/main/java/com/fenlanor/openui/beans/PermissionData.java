/*
 * Fixed at construction; open cannot change afterwards, so the dialog rows must be rebuilt to show
 * a new state.
 */
package com.fenlanor.openui.beans;

/**
 * One row of the permission group dialog.
 */
public class PermissionData {
    private String name;
    private String hint;
    private boolean open;

    public PermissionData(String name, String hint, boolean open) {
        this.name = name;
        this.hint = hint;
        this.open = open;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public boolean isOpen() {
        return open;
    }
}
