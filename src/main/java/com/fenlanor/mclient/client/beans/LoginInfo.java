/*
 * Login reply holder: the user profile in nested User, the access and refresh tokens with their
 * expiry, and the MQTT and SIP settings still as text. Expiry fields are long epoch seconds, so a
 * check against System.currentTimeMillis() must first divide the milliseconds by 1000.
 */
package com.fenlanor.mclient.client.beans;

/**
 * Login reply. mqtt and sip are JSON text, or RSA-encrypted text of it. Expiry times are epoch seconds.
 */
public class LoginInfo {
    public User user;
    public String access_token;
    public long access_token_expire;
    public String refresh_token;
    public long refresh_token_expire;
    public String ad_token;
    public String secret_key;
    /**
     * Text that describes an MqttInfo once decrypted where needed; it stays a String here and must
     * be parsed by the reader.
     */
    public String mqtt;
    public String sip;

    public User getUser() {
        return user;
    }

    public String getAccess_token() {
        return access_token;
    }

    public long getAccess_token_expire() {
        return access_token_expire;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getRefresh_token_expire() {
        return refresh_token_expire;
    }

    public String getAd_token() {
        return ad_token;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public String getMqtt() {
        return mqtt;
    }

    public String getSip() {
        return sip;
    }

    /**
     * Profile of the signed-in user; every field, created_at included, is a string as received.
     */
    public static class User {
        public String uid;
        public String user_phone;
        public String user_realname;
        public String user_nickname;
        public String created_at;

        public String getUid() {
            return uid;
        }

        public String getUser_phone() {
            return user_phone;
        }

        public String getUser_realname() {
            return user_realname;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
