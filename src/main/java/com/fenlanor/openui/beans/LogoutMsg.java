/*
 * client_last_login counts seconds, so multiply it by 1000 before turning it into a
 * java.util.Date.
 */
package com.fenlanor.openui.beans;

/**
 * Pushed when the account signed in on another phone: when (seconds) and on which number.
 */
public class LogoutMsg {
    public long client_last_login;
    public String client_mobile;

    public long getClient_last_login() {
        return client_last_login;
    }

    public String getClient_mobile() {
        return client_mobile;
    }
}
