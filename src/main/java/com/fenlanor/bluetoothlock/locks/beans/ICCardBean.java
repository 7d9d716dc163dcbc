/*
 * Holds one page of IC card entries: data lists the cards on this page and last_page gives the
 * number of the final page. Entries are Parcelable, so a single card can be passed to another
 * screen; the wrapper holding the page cannot. Nothing here parses or checks values.
 */
package com.fenlanor.bluetoothlock.locks.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * IC 卡，li_card 为卡号
 */
public class ICCardBean {
    private List<DataBean> data;
    /**
     * Defaults to 0 until set, as int fields do; data stays null until set.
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
     * One card. li_card and the li_stime and li_etime times are kept as Strings, so callers parse
     * them if they need numbers or times.
     */
    public static class DataBean implements Parcelable {
        private String uid;
        private String li_name;
        private String li_type;
        private String li_stime;
        private String li_etime;
        private String li_card;

        public DataBean() {
        }

        /**
         * Reads in the order writeToParcel writes: uid, li_name, li_type, li_stime, li_etime,
         * li_card. Both lists must change together, or values shift into the wrong fields.
         */
        protected DataBean(Parcel in) {
            uid = in.readString();
            li_name = in.readString();
            li_type = in.readString();
            li_stime = in.readString();
            li_etime = in.readString();
            li_card = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(li_name);
            dest.writeString(li_type);
            dest.writeString(li_stime);
            dest.writeString(li_etime);
            dest.writeString(li_card);
        }

        /**
         * Returns 0 because the entry carries only strings and no file descriptors.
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

        public String getLi_name() {
            return li_name;
        }

        public String getLi_type() {
            return li_type;
        }

        public String getLi_stime() {
            return li_stime;
        }

        public String getLi_etime() {
            return li_etime;
        }

        public String getLi_card() {
            return li_card;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setLi_name(String li_name) {
            this.li_name = li_name;
        }

        public void setLi_type(String li_type) {
            this.li_type = li_type;
        }

        public void setLi_stime(String li_stime) {
            this.li_stime = li_stime;
        }

        public void setLi_etime(String li_etime) {
            this.li_etime = li_etime;
        }

        public void setLi_card(String li_card) {
            this.li_card = li_card;
        }
    }
}
