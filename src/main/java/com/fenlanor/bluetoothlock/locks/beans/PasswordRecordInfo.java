/*
 * Holds one page of temporary password records: data lists this page's entries and last_page gives
 * the number of the final page. Entries are plain getter and setter holders, not Parcelable, so
 * they cannot be put into an Intent as they are.
 */
package com.fenlanor.bluetoothlock.locks.beans;

import java.util.List;

/**
 * 临时密码记录（分页）
 */
public class PasswordRecordInfo {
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

    /**
     * lp_type is an int and reads 0 until set. uid, lp_password, created_at and lp_expired are
     * Strings kept as given, so any time in created_at or lp_expired is parsed by the caller.
     */
    public static class DataBean {
        private String uid;
        private String lp_password;
        private int lp_type;
        private String created_at;
        private String lp_expired;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getLp_password() {
            return lp_password;
        }

        public void setLp_password(String lp_password) {
            this.lp_password = lp_password;
        }

        public int getLp_type() {
            return lp_type;
        }

        public void setLp_type(int lp_type) {
            this.lp_type = lp_type;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getLp_expired() {
            return lp_expired;
        }

        public void setLp_expired(String lp_expired) {
            this.lp_expired = lp_expired;
        }
    }
}
