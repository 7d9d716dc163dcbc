/*
 * Immutable pair of an int image id and a name, both set once in the constructor and only read
 * afterwards; there are no setters.
 */
package com.fenlanor.community.beans;

/**
 * One colour swatch of the lock data form.
 */
public class OrderInputBean {
    private int imageid;
    private String name;

    public OrderInputBean(int imageid, String name) {
        this.imageid = imageid;
        this.name = name;
    }

    public int getImageid() {
        return imageid;
    }

    public String getName() {
        return name;
    }
}
