/*
 * Parcelable so a city can be passed as an Intent extra, as ApplyDoorKeyActivity does with
 * defCity. Two strings travel, written and read in the same order.
 */
package com.fenlanor.openui.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city of the city picker; cityPinyin is the sort key set by the list screen.
 */
public class CityBean implements Parcelable {
    public String region_name;
    public String cityPinyin;

    public CityBean() {
    }

    /**
     * Reads must mirror writeToParcel field for field, so a new field has to be added at the same
     * position in both.
     */
    protected CityBean(Parcel in) {
        region_name = in.readString();
        cityPinyin = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(region_name);
        dest.writeString(cityPinyin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CityBean> CREATOR = new Creator<CityBean>() {
        @Override
        public CityBean createFromParcel(Parcel in) {
            return new CityBean(in);
        }

        @Override
        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };

    public String getRegion_name() {
        return region_name;
    }

    public void setCityPinyin(String cityPinyin) {
        this.cityPinyin = cityPinyin;
    }

    /**
     * First letter of the sort key, lower case; "#" while there is none.
     */
    public String getFirstPinYin() {
        // Takes the first character as stored, without changing its case: "beijing" gives "b",
        // while null or "" gives "#".
        return cityPinyin == null || cityPinyin.isEmpty() ? "#" : cityPinyin.substring(0, 1);
    }
}
