/*
 * Holds one page of lock authorisations: data is the list of entries on this page and last_page is
 * the number of the final page. Each entry is a DataBean that can be written to a Parcel, so a
 * single authorisation can be handed to another screen in an Intent or Bundle; the page wrapper
 * cannot. Values are kept exactly as given, with no parsing or checks.
 */
package com.fenlanor.bluetoothlock.locks.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 锁授权列表（分页）
 */
public class AuthBean {
    private List<DataBean> data;
    /**
     * An int field, so it reads 0 until set; data likewise reads null until set.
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
     * One authorisation. Every field is a String, the times la_stime and la_etime included, so any
     * conversion happens in the caller.
     */
    public static class DataBean implements Parcelable {
        private String uid;
        private String la_phone;
        private String la_type;
        private String la_stime;
        private String la_etime;
        private String country_code;

        public DataBean() {
        }

        /**
         * Reads the six strings in the same order writeToParcel writes them. If one side gains,
         * loses or reorders a field, every later value lands in the wrong field without any error.
         */
        protected DataBean(Parcel in) {
            uid = in.readString();
            la_phone = in.readString();
            la_type = in.readString();
            la_stime = in.readString();
            la_etime = in.readString();
            country_code = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(la_phone);
            dest.writeString(la_type);
            dest.writeString(la_stime);
            dest.writeString(la_etime);
            dest.writeString(country_code);
        }

        /**
         * 0 means the flattened entry holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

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

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getLa_phone() {
            return la_phone;
        }

        public void setLa_phone(String la_phone) {
            this.la_phone = la_phone;
        }

        public String getLa_type() {
            return la_type;
        }

        public void setLa_type(String la_type) {
            this.la_type = la_type;
        }

        public String getLa_stime() {
            return la_stime;
        }

        public void setLa_stime(String la_stime) {
            this.la_stime = la_stime;
        }

        public String getLa_etime() {
            return la_etime;
        }

        public void setLa_etime(String la_etime) {
            this.la_etime = la_etime;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }
    }
}
