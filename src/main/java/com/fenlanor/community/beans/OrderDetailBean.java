/*
 * Plain holder of one shop order as the order screens read it. Every value except is_invoice stays
 * a string, so prices, sums, sizes and times must be parsed by the caller. OrderManageActivity
 * builds each list row from goods_name, order_sum and order_status, and opens the detail screen
 * with uid alone. The nested GoodsImageBean holds one picture per lock colour.
 */
package com.fenlanor.community.beans;

/**
 * Answer of GET order/detail. Times are epoch seconds as strings.
 */
public class OrderDetailBean {
    public String uid;
    public String order_no;
    /**
     * Not readable text itself: OrderManageActivity passes it to
     * ShopperMallLockUtils.getLockStateText to get the status line of a row.
     */
    public String order_status;
    public String order_price;
    /**
     * Shown after "¥" in the order list exactly as received, with no number formatting; a missing
     * value prints as "null".
     */
    public String order_sum;
    public String order_pay_time;
    public String created_at;
    public String updated_at;
    public String address;
    public String customer_tel;
    /**
     * The only boolean of the order; is_refund and open_wxpay are text flags and must be compared
     * as strings.
     */
    public boolean is_invoice;
    public String is_refund;
    public String open_wxpay;
    public String goods_name;
    public String goods_colour;
    /**
     * A nested object with one string per colour; it stays null when the reply carries no image
     * object.
     */
    public GoodsImageBean goods_image;
    public String goods_lock_type;
    public String goods_lock_image;
    public String goods_height;
    public String goods_width;
    public String goods_thick;

    public String getUid() {
        return uid;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getOrder_price() {
        return order_price;
    }

    public String getOrder_sum() {
        return order_sum;
    }

    public String getOrder_pay_time() {
        return order_pay_time;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getAddress() {
        return address;
    }

    public String getCustomer_tel() {
        return customer_tel;
    }

    public boolean getIs_invoice() {
        return is_invoice;
    }

    public String getIs_refund() {
        return is_refund;
    }

    public String getOpen_wxpay() {
        return open_wxpay;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_colour() {
        return goods_colour;
    }

    public GoodsImageBean getGoods_image() {
        return goods_image;
    }

    public String getGoods_lock_type() {
        return goods_lock_type;
    }

    public String getGoods_lock_image() {
        return goods_lock_image;
    }

    public String getGoods_height() {
        return goods_height;
    }

    public String getGoods_width() {
        return goods_width;
    }

    public String getGoods_thick() {
        return goods_thick;
    }

    /**
     * Picture of the lock in each colour.
     */
    public static class GoodsImageBean {
        public String black;
        public String gold;
        public String red;
        public String sliver;

        public String getBlack() {
            return black;
        }

        public String getGold() {
            return gold;
        }

        public String getRed() {
            return red;
        }

        public String getSliver() {
            return sliver;
        }
    }
}
