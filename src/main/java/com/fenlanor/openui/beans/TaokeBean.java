/*
 * Plain holder for one link record: title, description, price, coupon amount, link, share code,
 * id, openId and an update time, each with a getter and a setter and no other logic. With only the
 * default constructor, unset fields stay null, or 0.0 for the update time.
 */
package com.fenlanor.openui.beans;

public class TaokeBean {
    /*
    * 优惠券金额
    * */
    private String couponAmount;
    /*
    * 描述
    * */
    private String description;
    /*
    * 淘客链接编号
    * */
    private String id;
    /*
    * 用户openId
    * */
    private String openId;
    /*
    * 淘客链接
    * */
    private String orderLink;
    /*
    * 价格
    * */
    private String price;
    /*
    * 淘客分享口令
    * */
    private String shareCode;
    /*
    * 标题
    * */
    private String title;
    /*
    * 更新时间
    * */
    private double updatetime;

    public String getCouponAmount() {
        return couponAmount;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOrderLink() {
        return orderLink;
    }

    public String getPrice() {
        return price;
    }

    public String getShareCode() {
        return shareCode;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The update time is the only numeric field; price and coupon amount are kept as strings, so
     * any arithmetic on them must parse them first.
     */
    public double getUpdatetime() {
        return updatetime;
    }

    /**
     * Setters store values unchecked; nothing here validates the format or rejects null.
     */
    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOrderLink(String orderLink) {
        this.orderLink = orderLink;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatetime(double updatetime) {
        this.updatetime = updatetime;
    }
}
