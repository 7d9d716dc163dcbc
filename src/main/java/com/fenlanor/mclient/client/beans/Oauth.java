/*
 * Token reply holder; the base url is host and path joined as given, e.g. host "h" and path "/v1"
 * give "h/v1", so a slash must appear in exactly one of them.
 */
package com.fenlanor.mclient.client.beans;

/**
 * Open-platform token reply. expires is the end of validity in epoch seconds; host + path is the
 * base url of all later calls.
 */
public class Oauth {
    public long expires;
    public String access_token;
    public String token_type;
    public String host;
    public String path;

    public long getExpires() {
        return expires;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }
}
