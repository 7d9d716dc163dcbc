/*
 * Keeps one saved request as four Strings plus a long id, each with a getter and a setter and no
 * checks; every String is null and id is 0 until set.
 */
package com.fenlanor.bluetoothlock.model;

/**
 * 无网络时保存的请求：token、JSON 参数、地址、方法
 */
public class NoNetRequest {
    private long id;
    private String head;
    /**
     * The parameters are stored as a single String, so a caller turns them into text before
     * storing them and parses them back before using them.
     */
    private String map;
    private String url;
    private String requesttype;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequesttype() {
        return requesttype;
    }

    public void setRequesttype(String requesttype) {
        this.requesttype = requesttype;
    }
}
