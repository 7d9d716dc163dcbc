/*
 * Plain holder of the face purchase reply: three strings exposed both as public fields and as
 * getters, with no checks or conversion.
 */
package com.fenlanor.community.beans;

/**
 * Answer of POST face/buy.
 */
public class FaceOrderBean {
    public String order_uid;
    public String out_trade_no;
    public String created_at;

    public String getOrder_uid() {
        return order_uid;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getCreated_at() {
        return created_at;
    }
}
