/*
 * Mutable holder with a getter and a setter for every field; all values, even the sort order, are
 * strings.
 */
package com.fenlanor.openui.beans;

/**
 * One ad task of the reward page. adsort is a number kept as text.
 */
public class TaskAdBean {
    private String adid;
    /**
     * Parse it before sorting, since as text "10" sorts before "9"; Integer.parseInt throws
     * NumberFormatException for null or non-digit text.
     */
    private String adsort;
    private String name;
    private String detail;
    private String icon;
    private String url;

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAdsort() {
        return adsort;
    }

    public void setAdsort(String adsort) {
        this.adsort = adsort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "TaskAdBean{adid=" + adid + ", adsort=" + adsort + ", name=" + name + ", detail=" + detail
                + ", icon=" + icon + ", url=" + url + "}";
    }
}
