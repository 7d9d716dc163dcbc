/*
 * Holds one status code, which is 0 until setCode is called.
 */
package com.fenlanor.openui.beans;

/**
 * Outcome of one health-data request.
 */
public class HttpResult {
    private int code;

    public void setCode(int code) {
        this.code = code;
    }
}
