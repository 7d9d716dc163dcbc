/*
 * Plain name and number pair; both stay null until filled, so check them before saving.
 */
package com.fenlanor.openui.beans;

/**
 * A number of the community (door, property office) that the app saves to the phone contacts.
 */
public class LocalPhoneItem {
    public String name;
    public String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
