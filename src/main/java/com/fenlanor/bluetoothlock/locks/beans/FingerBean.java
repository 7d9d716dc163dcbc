/*
 * Holds one page of fingerprint entries: data lists the entries on this page and last_page gives
 * the number of the final page. Entries are Parcelable DataBeans, so one can be handed to another
 * screen; the paging wrapper cannot. Values pass through untouched, with no checks.
 */
package com.fenlanor.bluetoothlock.locks.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 指纹，lf_data 为锁内指纹编号
 */
public class FingerBean {
    private List<DataBean> data;
    /**
     * Reads 0 until set, as int fields do, while data reads null until set.
     */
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
     * One fingerprint. All six fields are Strings, so the times in lf_stime and lf_etime and the
     * number in lf_data are never parsed here.
     */
    public static class DataBean implements Parcelable {
        private String uid;
        private String lf_name;
        private String lf_type;
        private String lf_stime;
        private String lf_etime;
        private String lf_data;

        public DataBean() {
        }

        /**
         * The order must match writeToParcel exactly: uid, lf_name, lf_type, lf_stime, lf_etime,
         * lf_data. A mismatch shifts values into the wrong fields without any error.
         */
        protected DataBean(Parcel in) {
            uid = in.readString();
            lf_name = in.readString();
            lf_type = in.readString();
            lf_stime = in.readString();
            lf_etime = in.readString();
            lf_data = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(lf_name);
            dest.writeString(lf_type);
            dest.writeString(lf_stime);
            dest.writeString(lf_etime);
            dest.writeString(lf_data);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android calls createFromParcel to rebuild an entry and newArray to size arrays of them;
         * both are required for Parcelable.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public String getUid() {
            return uid;
        }

        public String getLf_name() {
            return lf_name;
        }

        public String getLf_type() {
            return lf_type;
        }

        public String getLf_stime() {
            return lf_stime;
        }

        public String getLf_etime() {
            return lf_etime;
        }

        public String getLf_data() {
            return lf_data;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setLf_name(String lf_name) {
            this.lf_name = lf_name;
        }

        public void setLf_type(String lf_type) {
            this.lf_type = lf_type;
        }

        public void setLf_stime(String lf_stime) {
            this.lf_stime = lf_stime;
        }

        public void setLf_etime(String lf_etime) {
            this.lf_etime = lf_etime;
        }

        public void setLf_data(String lf_data) {
            this.lf_data = lf_data;
        }
    }
}
