/*
 * Holds one environment's tag, name, URL, app id, app secret and modeType as public fields, with a
 * getter for each.
 */
package com.fenlanor.community;

/**
 * One server environment of the debug switch. modeType 1 is the standard SDK client (OAuth with
 * appId/appSecret), any other value the private client.
 */
public class EnvDebug {
    public int tag;
    public String name;
    public String url;
    public String appId;
    public String appSecret;
    public int modeType;

    public EnvDebug() {
    }

    /**
     * Leaves appId and appSecret null and modeType 0, so an environment built this way counts as a
     * private client.
     */
    public EnvDebug(int tag, String name, String url) {
        this.tag = tag;
        this.name = name;
        this.url = url;
    }

    public int getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public int getModeType() {
        return modeType;
    }

    /**
     * Prints tag, name, url and modeType only; appId and appSecret are left out.
     */
    @Override
    public String toString() {
        return "EnvDebug{tag=" + tag + ", name=" + name + ", url=" + url + ", modeType=" + modeType + "}";
    }
}
