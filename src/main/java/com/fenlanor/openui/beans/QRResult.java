/*
 * Pairs a string p with a long t; the constructor sets both, so the field default of 0 never
 * survives construction.
 */
package com.fenlanor.openui.beans;

public class QRResult {
    private String p;
    private long t = 0;

    public QRResult(String p, long t) {
        this.p = p;
        this.t = t;
    }

    public String getP() {
        return p;
    }

    public long getT() {
        return t;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setT(long t) {
        this.t = t;
    }
}
