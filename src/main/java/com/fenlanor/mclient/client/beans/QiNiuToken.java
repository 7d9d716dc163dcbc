/*
 * Pairs an upload token with the storage key it was issued for; neither value is checked here.
 */
package com.fenlanor.mclient.client.beans;

/**
 * Upload token for one file in Qiniu cloud storage, with the file name (key) to upload under.
 */
public class QiNiuToken {
    public String fileName;
    public String token;

    public String getFileName() {
        return fileName;
    }

    public String getToken() {
        return token;
    }
}
