/*
 * data is typed Object, so the receiver must cast or re-serialise it before reading its fields.
 */
package com.fenlanor.openui.beans;

/**
 * A call from a web page: the JS callback to answer and its data (a JSON object).
 */
public class WebViewJSBean {
    public String callback;
    public Object data;

    public String getCallback() {
        return callback;
    }

    public Object getData() {
        return data;
    }
}
