/*
 * Holds one priced mode as text fields and is Serializable, so it can be passed whole. Every value
 * stays a String, price included, so callers must parse mode_price themselves before any
 * arithmetic.
 */
package com.fenlanor.mclient.client.beans;

import java.io.Serializable;

/**
 * One paid mode of the face service. mode_type names what it covers ("...body..." or "...room...").
 */
public class PriceListBean implements Serializable {
    public String mode_uid;
    public String mode_name;
    public String mode_desc;
    public String mode_price;
    public String mode_type;

    public String getMode_uid() {
        return mode_uid;
    }

    public String getMode_name() {
        return mode_name;
    }

    public String getMode_desc() {
        return mode_desc;
    }

    public String getMode_price() {
        return mode_price;
    }

    public String getMode_type() {
        return mode_type;
    }
}
