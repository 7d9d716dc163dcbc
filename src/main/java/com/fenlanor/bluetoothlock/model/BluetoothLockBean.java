/*
 * Holds the data of one Bluetooth lock as ten Strings: identity, names, MAC, version, admin
 * password, keys, a password and a manager flag. It implements Parcelable, so the whole bean can
 * be put into an Intent and rebuilt on the receiving screen. No value is checked or converted;
 * is_manager is a String, so callers compare its text rather than a boolean.
 */
package com.fenlanor.bluetoothlock.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 蓝牙锁信息（列表传给各锁页面，intent extra "key"）
 */
public class BluetoothLockBean implements Parcelable {
    private String lock_uid;
    private String lock_name;
    /**
     * AppCallbacks shows lock_alias when it is not empty and falls back to lock_name otherwise.
     */
    private String lock_alias;
    private String lock_mac;
    private String lock_version;
    private String lock_admin_pwd;
    private String lock_key;
    private String aes_key_str;
    private String lock_nokey_pwd;
    private String is_manager;

    public BluetoothLockBean() {
    }

    /**
     * Reads the ten strings in exactly the order writeToParcel writes them. If, for example, this
     * constructor skipped lock_version, lock_admin_pwd would receive the version and each later
     * field would get the value written for the field before it.
     */
    protected BluetoothLockBean(Parcel in) {
        lock_uid = in.readString();
        lock_name = in.readString();
        lock_alias = in.readString();
        lock_mac = in.readString();
        lock_version = in.readString();
        lock_admin_pwd = in.readString();
        lock_key = in.readString();
        aes_key_str = in.readString();
        lock_nokey_pwd = in.readString();
        is_manager = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lock_uid);
        dest.writeString(lock_name);
        dest.writeString(lock_alias);
        dest.writeString(lock_mac);
        dest.writeString(lock_version);
        dest.writeString(lock_admin_pwd);
        dest.writeString(lock_key);
        dest.writeString(aes_key_str);
        dest.writeString(lock_nokey_pwd);
        dest.writeString(is_manager);
    }

    /**
     * 0 says the flattened bean holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild beans from a Parcel; newArray only
     * sizes an array of nulls.
     */
    public static final Creator<BluetoothLockBean> CREATOR = new Creator<BluetoothLockBean>() {
        @Override
        public BluetoothLockBean createFromParcel(Parcel in) {
            return new BluetoothLockBean(in);
        }

        @Override
        public BluetoothLockBean[] newArray(int size) {
            return new BluetoothLockBean[size];
        }
    };

    public String getLock_uid() {
        return lock_uid;
    }

    public void setLock_uid(String lock_uid) {
        this.lock_uid = lock_uid;
    }

    public String getLock_name() {
        return lock_name;
    }

    public void setLock_name(String lock_name) {
        this.lock_name = lock_name;
    }

    public String getLock_alias() {
        return lock_alias;
    }

    public void setLock_alias(String lock_alias) {
        this.lock_alias = lock_alias;
    }

    public String getLock_mac() {
        return lock_mac;
    }

    public void setLock_mac(String lock_mac) {
        this.lock_mac = lock_mac;
    }

    public String getLock_version() {
        return lock_version;
    }

    public void setLock_version(String lock_version) {
        this.lock_version = lock_version;
    }

    public String getLock_admin_pwd() {
        return lock_admin_pwd;
    }

    public void setLock_admin_pwd(String lock_admin_pwd) {
        this.lock_admin_pwd = lock_admin_pwd;
    }

    public String getLock_key() {
        return lock_key;
    }

    public void setLock_key(String lock_key) {
        this.lock_key = lock_key;
    }

    public String getAes_key_str() {
        return aes_key_str;
    }

    public void setAes_key_str(String aes_key_str) {
        this.aes_key_str = aes_key_str;
    }

    public String getLock_nokey_pwd() {
        return lock_nokey_pwd;
    }

    public void setLock_nokey_pwd(String lock_nokey_pwd) {
        this.lock_nokey_pwd = lock_nokey_pwd;
    }

    public String getIs_manager() {
        return is_manager;
    }

    public void setIs_manager(String is_manager) {
        this.is_manager = is_manager;
    }
}
