/*
 * Holds the SIP server address and password as text; port stays a String, so callers convert it
 * themselves.
 */
package com.fenlanor.mclient.client.beans;

/**
 * SIP account of the user (from login).
 */
public class SipInfo {
    public String ip;
    public String port;
    public String password;

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getPassword() {
        return password;
    }
}
