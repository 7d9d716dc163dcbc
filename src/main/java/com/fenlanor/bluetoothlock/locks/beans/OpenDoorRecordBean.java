/*
 * Holds one page of door-opening records: data holds this page's entries and last_page the number
 * of the final page. Unlike the other paged beans, its entries are not Parcelable.
 */
package com.fenlanor.bluetoothlock.locks.beans;

import java.util.List;

/**
 * 开门记录（分页），created_at 为秒
 */
public class OpenDoorRecordBean {
    private List<DataBean> data;
    private int last_page;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public int getLast_page() {
        return last_page;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }

    public static class DataBean {
        /**
         * A String of seconds, so it must be parsed and multiplied by 1000 before use as a
         * millisecond time: "60" becomes 60000.
         */
        private String created_at;
        private String lr_remark;
        private int lr_type;

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getLr_remark() {
            return lr_remark;
        }

        public void setLr_remark(String lr_remark) {
            this.lr_remark = lr_remark;
        }

        public int getLr_type() {
            return lr_type;
        }

        public void setLr_type(int lr_type) {
            this.lr_type = lr_type;
        }
    }
}
