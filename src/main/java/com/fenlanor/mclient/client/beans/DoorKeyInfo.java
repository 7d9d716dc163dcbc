/*
 * One door key of either kind, told apart by key_type: gate keys use gate_type and gate_name,
 * Bluetooth lock keys use the lock_* fields and aes_key_str, and the fields of the other kind are
 * left null. Only key_type, project_name and open have setters, so those three are the ones
 * expected to change after the list arrives; everything else stays as received.
 */
package com.fenlanor.mclient.client.beans;

/**
 * One key: a gate (key_type "gate", gate_type "1"/"2") or a Bluetooth lock (key_type "lock", lock_*
 * fields). open marks a key opened in this session.
 */
public class DoorKeyInfo {
    public String uid;
    public String guid;
    public String key_type;
    public String gate_type;
    public String gate_name;
    public String project_name;
    public String lock_alias;
    public String lock_name;
    public String lock_uid;
    public String lock_version;
    public String lock_admin_pwd;
    public String lock_key;
    public String aes_key_str;
    public String lock_mac;
    /**
     * Starts false in every new object; it is public and can also be changed through setOpen.
     */
    public boolean open;

    public String getUid() {
        return uid;
    }

    public String getGuid() {
        return guid;
    }

    public String getKey_type() {
        return key_type;
    }

    /**
     * Changing key_type does not fill or clear any gate or lock field, so the new kind's fields
     * must already be present.
     */
    public void setKey_type(String key_type) {
        this.key_type = key_type;
    }

    public String getGate_type() {
        return gate_type;
    }

    public String getGate_name() {
        return gate_name;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getLock_alias() {
        return lock_alias;
    }

    public String getLock_name() {
        return lock_name;
    }

    public String getLock_uid() {
        return lock_uid;
    }

    public String getLock_version() {
        return lock_version;
    }

    public String getLock_admin_pwd() {
        return lock_admin_pwd;
    }

    public String getLock_key() {
        return lock_key;
    }

    public String getAes_key_str() {
        return aes_key_str;
    }

    public String getLock_mac() {
        return lock_mac;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
