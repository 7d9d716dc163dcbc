/*
 * Plain holder of the server's WeChat prepay reply; PayOrderActivity.payByWechat copies each field
 * into a PayReq, mch_id into partnerId and paySign into sign, and sets the package value itself.
 */
package com.fenlanor.community.beans;

/**
 * Answer of GET pay/wechat: the fields of a WeChat PayReq.
 */
public class WeChatPayBean {
    public String appid;
    public String nonce_str;
    public String mch_id;
    public String prepay_id;
    public String timestamp;
    public String paySign;

    public String getAppid() {
        return appid;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPaySign() {
        return paySign;
    }
}
