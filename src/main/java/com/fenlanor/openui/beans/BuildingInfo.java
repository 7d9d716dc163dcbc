/*
 * Serializable so it can travel inside SelectedInfo's parcel. Only the sort key has a setter, and
 * the other fields are filled when the reply is parsed. Unlike CityBean and RoomsInfo, it has no
 * first-letter helper.
 */
package com.fenlanor.openui.beans;

import java.io.Serializable;

/**
 * A building of the picked community; cityPinyin is the sort key set by the list screen.
 */
public class BuildingInfo implements Serializable {
    public String uid;
    public String building_name;
    public String building_number;
    public String cityPinyin;

    public String getUid() {
        return uid;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public String getBuilding_number() {
        return building_number;
    }

    public String getCityPinyin() {
        return cityPinyin;
    }

    public void setCityPinyin(String cityPinyin) {
        this.cityPinyin = cityPinyin;
    }
}
