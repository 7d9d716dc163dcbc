/*
 * Carries the refreshed access token and its expiry value, both stored exactly as they were
 * received.
 */
package com.fenlanor.mclient.client.beans;

/**
 * Reply of the login-token refresh.
 */
public class TokenInfo {
    public String access_token;
    public long access_token_expire;

    public String getAccess_token() {
        return access_token;
    }

    public long getAccess_token_expire() {
        return access_token_expire;
    }
}
