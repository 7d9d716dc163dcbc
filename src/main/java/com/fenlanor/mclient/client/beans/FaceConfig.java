/*
 * Face service settings of a room that can be handed between screens as a Parcelable. The Parcel
 * constructor reads the four fields in exactly the order writeToParcel writes them: int, string,
 * long, list. Adding or reordering a field in one place without the other shifts every later read
 * and corrupts the restored object.
 */
package com.fenlanor.mclient.client.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Face service settings of a room: charge mode, intro video, paid-until time (epoch seconds) and
 * the modes on sale.
 */
public class FaceConfig implements Parcelable {
    public int charge_mode;
    public String face_video_url;
    public long expire_time;
    public List<PriceListBean> charge_mode_list;

    public int getCharge_mode() {
        return charge_mode;
    }

    public String getFace_video_url() {
        return face_video_url;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public List<PriceListBean> getCharge_mode_list() {
        return charge_mode_list;
    }

    public FaceConfig() {
    }

    protected FaceConfig(Parcel in) {
        charge_mode = in.readInt();
        face_video_url = in.readString();
        expire_time = in.readLong();
        // The list is read with PriceListBean's class loader so its elements can be rebuilt; a
        // list written as null comes back null.
        charge_mode_list = in.readArrayList(PriceListBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(charge_mode);
        dest.writeString(face_video_url);
        dest.writeLong(expire_time);
        dest.writeList(charge_mode_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FaceConfig> CREATOR = new Creator<FaceConfig>() {
        @Override
        public FaceConfig createFromParcel(Parcel source) {
            return new FaceConfig(source);
        }

        @Override
        public FaceConfig[] newArray(int size) {
            return new FaceConfig[size];
        }
    };
}
