/*
 * Builds up as the user steps through community, building and room, and travels between screens in
 * a parcel. The three picks are Serializable beans written inside the Parcelable, and any pick not
 * yet made travels as null.
 */
package com.fenlanor.openui.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the key application has picked so far, handed from screen to screen as "selectedInfo".
 */
public class SelectedInfo implements Parcelable {
    private CommunityInfo communityInfo;
    private BuildingInfo building;
    private RoomsInfo rooms;
    private String phone;

    public SelectedInfo() {
    }

    /**
     * Field order here must match writeToParcel exactly. readSerializable returns a Serializable,
     * hence the casts, and a class mismatch would throw ClassCastException.
     */
    protected SelectedInfo(Parcel in) {
        communityInfo = (CommunityInfo) in.readSerializable();
        building = (BuildingInfo) in.readSerializable();
        rooms = (RoomsInfo) in.readSerializable();
        phone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable writes each whole bean, so a field added to CommunityInfo,
        // BuildingInfo or RoomsInfo also changes the parcel.
        dest.writeSerializable(communityInfo);
        dest.writeSerializable(building);
        dest.writeSerializable(rooms);
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectedInfo> CREATOR = new Creator<SelectedInfo>() {
        @Override
        public SelectedInfo createFromParcel(Parcel in) {
            return new SelectedInfo(in);
        }

        @Override
        public SelectedInfo[] newArray(int size) {
            return new SelectedInfo[size];
        }
    };

    public CommunityInfo getCommunityInfo() {
        return communityInfo;
    }

    public void setCommunityInfo(CommunityInfo communityInfo) {
        this.communityInfo = communityInfo;
    }

    public BuildingInfo getBuilding() {
        return building;
    }

    public void setBuilding(BuildingInfo building) {
        this.building = building;
    }

    public RoomsInfo getRooms() {
        return rooms;
    }

    public void setRooms(RoomsInfo rooms) {
        this.rooms = rooms;
    }

    /**
     * Phone of the property office of the picked community.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
