/*
 * Plain holder of one server reply, filled field by field. Each getter returns its public field
 * exactly as stored, with no conversion or defaults.
 */
package com.fenlanor.mclient.client.beans;

/**
 * Reply envelope of the server: {code, msg, data, content}. data is kept as text (JSON of any shape).
 */
public class OkHttpResult {
    public int code;
    public String msg;
    public String data;
    public String content;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public String getContent() {
        return content;
    }
}
