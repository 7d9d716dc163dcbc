/*
 * Holds a manager's name and phone and makes the pair Parcelable, so it can move between Android
 * components. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.fenlanor.mclient.client.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Property manager of a project (name and phone), listed in RoomInfo.
 */
public class ProjectManager implements Parcelable {
    public String name;
    public String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public ProjectManager() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, name then phone. A new field must go
     * in at the same position in both methods.
     */
    protected ProjectManager(Parcel in) {
        name = in.readString();
        phone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ProjectManager> CREATOR = new Creator<ProjectManager>() {
        @Override
        public ProjectManager createFromParcel(Parcel source) {
            return new ProjectManager(source);
        }

        @Override
        public ProjectManager[] newArray(int size) {
            return new ProjectManager[size];
        }
    };
}
