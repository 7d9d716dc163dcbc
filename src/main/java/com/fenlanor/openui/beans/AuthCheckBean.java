/*
 * Holds the flag only as text; nothing here interprets its value.
 */
package com.fenlanor.openui.beans;

/**
 * Reply of the authorisation check: is_oauth "N" means the phone may be added directly.
 */
public class AuthCheckBean {
    public String is_oauth;

    public String getIs_oauth() {
        return is_oauth;
    }
}
