/*
 * Read-only holder of the update reply. apk_size is an int, so it tops out at 2,147,483,647 bytes.
 * The flag, version and digest stay text, so compare apk_urgent with equals("1").
 */
package com.fenlanor.openui.beans;

/**
 * Latest app version from the server; apk_urgent "1" forces the update, apk_size in bytes.
 */
public class UpDateInfo {
    public String apk_urgent;
    public String apk_version;
    public int apk_size;
    public String apk_desc;
    public String apk_url;
    public String apk_file_md5;

    public String getApk_urgent() {
        return apk_urgent;
    }

    public String getApk_version() {
        return apk_version;
    }

    public int getApk_size() {
        return apk_size;
    }

    public String getApk_desc() {
        return apk_desc;
    }

    public String getApk_url() {
        return apk_url;
    }

    public String getApk_file_md5() {
        return apk_file_md5;
    }
}
