/*
 * Serializable so it can travel inside SelectedInfo's parcel; the sort key stays null until the
 * list screen sets it.
 */
package com.fenlanor.openui.beans;

import java.io.Serializable;

/**
 * A room of the picked building; cityPinyin is the sort key set by the list screen.
 */
public class RoomsInfo implements Serializable {
    public String uid;
    public String room_name;
    public String cityPinyin;

    public String getUid() {
        return uid;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getCityPinyin() {
        return cityPinyin;
    }

    public void setCityPinyin(String cityPinyin) {
        this.cityPinyin = cityPinyin;
    }

    /**
     * First letter of the sort key, lower case; "#" while there is none.
     */
    public String getFirstPinYin() {
        // Keeps the stored case: "shi" gives "s", while null or "" gives "#".
        return cityPinyin == null || cityPinyin.isEmpty() ? "#" : cityPinyin.substring(0, 1);
    }
}
