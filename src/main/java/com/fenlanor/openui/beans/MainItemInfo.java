/*
 * Fixed at construction with no setters; imgID is an int resource id, so a changed entry needs a
 * new object.
 */
package com.fenlanor.openui.beans;

/**
 * One entry of a menu grid: its label and icon.
 */
public class MainItemInfo {
    private String name;
    private int imgID;

    public MainItemInfo(String name, int imgID) {
        this.name = name;
        this.imgID = imgID;
    }

    public String getName() {
        return name;
    }

    public int getImgID() {
        return imgID;
    }
}
