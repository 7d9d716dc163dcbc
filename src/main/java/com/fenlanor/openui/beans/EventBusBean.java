/*
 * Each constructor sets either type or msg, and the other stays 0 or null. Because data is generic
 * and events travel raw, a subscriber checks data with instanceof before casting.
 */
package com.fenlanor.openui.beans;

/**
 * EventBus message: subscribers switch on code and read data. type and msg only travel along.
 */
public class EventBusBean<T> {
    private int type;
    private String msg;
    private int code;
    private T data;

    public EventBusBean(int type, int code, T data) {
        this.type = type;
        this.code = code;
        this.data = data;
    }

    public EventBusBean(String msg, int code, T data) {
        this.msg = msg;
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
