package com.fenlanor.bluetoothlock.locks.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 指纹，lf_data 为锁内指纹编号
 */
public class FingerBean {
    public static class DataBean implements Parcelable {
        private String uid;
        private String lf_name;
        private String lf_type;
        private String lf_stime;
        private String lf_etime;
        private String lf_data;

        public DataBean() {
        }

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
    }
}
