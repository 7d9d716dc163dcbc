/*
 * Room data for one user that Android can pass between components as a Parcelable. Fields are
 * public and also have getters and setters, so they can be filled either way. writeToParcel
 * flattens all 24 fields in a fixed order, and the Parcel constructor reads them back in that same
 * order. CREATOR is how the framework calls that constructor. The nested FaceConfig and the
 * ProjectManager list are flattened through their own Parcelable code.
 */
package com.fenlanor.mclient.client.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Any field added here must also be written in writeToParcel and read in the Parcel constructor at
 * the same position, or it is lost in transit.
 */
public class RoomInfo implements Parcelable {
    //当前房间信息
        public String uid;
        public int state;
        public String p_id;
        public String project_id;
        public String building_id;
        public String room_id;
        public String ur_identity;
        public String ur_expired;
        public String ur_transfer_phone;
        public String ur_dnd;
        public String ur_dnd_time;
        public String project_name;
        public String room_name;
        public int is_expired;
        public String building_name;
        public String ur_identity_txt;
        /**
         * The only long field; it goes through writeLong and readLong, so changing its type means
         * changing both sides together.
         */
        public long tuya_home_id;
        public String ur_default_room;
        public String building_uid;
        public String project_uid;
        /**
         * Starts at 1 only for objects made with the no-argument constructor; the Parcel
         * constructor overwrites it with the first int read.
         */
        public int type =1;

        /**
         * Sent with writeParcelable, so FaceConfig must be Parcelable; a null value is written as
         * a null marker and comes back as null.
         */
        public FaceConfig face_config;

    public String app_accredit;

    public String getApp_accredit() {
        return app_accredit;
    }

    /**
     * Written with writeTypedList and rebuilt through ProjectManager.CREATOR, so the restored
     * value is a new ArrayList of new ProjectManager objects; a null list stays null.
     */
    public List<ProjectManager> project_manager;

    public String getBuilding_id() {
        return building_id;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public String getBuilding_uid() {
        return building_uid;
    }

    public FaceConfig getFace_config() {
        return face_config;
    }

    public int getIs_expired() {
        return is_expired;
    }

    public String getP_id() {
        return p_id;
    }

    public String getProject_id() {
        return project_id;
    }

    public List<ProjectManager> getProject_manager() {
        return project_manager;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getProject_uid() {
        return project_uid;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public int getState() {
        return state;
    }

    public long getTuya_home_id() {
        return tuya_home_id;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUr_default_room() {
        return ur_default_room;
    }

    public String getUr_dnd() {
        return ur_dnd;
    }

    public String getUr_dnd_time() {
        return ur_dnd_time;
    }

    public String getUr_expired() {
        return ur_expired;
    }

    public String getUr_identity() {
        return ur_identity;
    }

    public String getUr_identity_txt() {
        return ur_identity_txt;
    }

    public String getUr_transfer_phone() {
        return ur_transfer_phone;
    }

    public void setApp_accredit(String app_accredit) {
        this.app_accredit = app_accredit;
    }

    public void setBuilding_id(String building_id) {
        this.building_id = building_id;
    }

    public void setBuilding_name(String building_name) {
        this.building_name = building_name;
    }

    public void setBuilding_uid(String building_uid) {
        this.building_uid = building_uid;
    }

    public void setFace_config(FaceConfig face_config) {
        this.face_config = face_config;
    }

    public void setIs_expired(int is_expired) {
        this.is_expired = is_expired;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public void setProject_manager(List<ProjectManager> project_manager) {
        this.project_manager = project_manager;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setProject_uid(String project_uid) {
        this.project_uid = project_uid;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTuya_home_id(long tuya_home_id) {
        this.tuya_home_id = tuya_home_id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUr_default_room(String ur_default_room) {
        this.ur_default_room = ur_default_room;
    }

    public void setUr_dnd(String ur_dnd) {
        this.ur_dnd = ur_dnd;
    }

    public void setUr_dnd_time(String ur_dnd_time) {
        this.ur_dnd_time = ur_dnd_time;
    }

    public void setUr_expired(String ur_expired) {
        this.ur_expired = ur_expired;
    }

    public void setUr_identity(String ur_identity) {
        this.ur_identity = ur_identity;
    }

    public void setUr_identity_txt(String ur_identity_txt) {
        this.ur_identity_txt = ur_identity_txt;
    }

    public void setUr_transfer_phone(String ur_transfer_phone) {
        this.ur_transfer_phone = ur_transfer_phone;
    }

    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors in the flattened form.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: type first, then the rest in sequence. Adding, dropping
        // or reordering a write without the same change in the Parcel constructor shifts every
        // later read and yields a corrupted object instead of an error.
        dest.writeInt(this.type);
        dest.writeString(this.uid);
        dest.writeInt(this.state);
        dest.writeString(this.project_id);
        dest.writeString(this.building_id);
        dest.writeString(this.room_id);
        dest.writeString(this.ur_identity);
        dest.writeString(this.ur_expired);
        dest.writeString(this.ur_transfer_phone);
        dest.writeString(this.ur_dnd);
        dest.writeString(this.ur_dnd_time);
        dest.writeString(this.project_name);
        dest.writeString(this.room_name);
        dest.writeString(this.building_name);
        dest.writeString(this.ur_identity_txt);
        // is_expired is written after ur_identity_txt, not at its declared place; the read side
        // follows this write order, not the field order.
        dest.writeInt(this.is_expired);
        dest.writeString(this.ur_default_room);
        dest.writeTypedList(this.project_manager);
        dest.writeString(this.app_accredit);
        dest.writeString(this.p_id);
        // Passes the caller's flags through so the nested object is flattened under the same rules
        // as this one.
        dest.writeParcelable(this.face_config,flags);
        dest.writeLong(this.tuya_home_id);
        dest.writeString(this.building_uid);
        dest.writeString(this.project_uid);
    }

    /**
     * Leaves every field at its Java default except type, which is 1; meant for filling through
     * setters or the public fields.
     */
    public RoomInfo() {
    }

    /**
     * Reads each value with the same method and in the same position that writeToParcel used. A
     * mismatch, such as readString where writeInt was used, misaligns every later read.
     */
    protected RoomInfo(Parcel in) {
        this.type = in.readInt();
        this.uid = in.readString();
        this.state = in.readInt();
        this.project_id = in.readString();
        this.building_id = in.readString();
        this.room_id = in.readString();
        this.ur_identity = in.readString();
        this.ur_expired = in.readString();
        this.ur_transfer_phone = in.readString();
        this.ur_dnd = in.readString();
        this.ur_dnd_time = in.readString();
        this.project_name = in.readString();
        this.room_name = in.readString();
        this.building_name = in.readString();
        this.ur_identity_txt = in.readString();
        this.is_expired = in.readInt();
        this.ur_default_room = in.readString();
        // Relies on ProjectManager.CREATOR to rebuild each element; the -1 length that
        // writeTypedList writes for null makes this return null.
        this.project_manager = in.createTypedArrayList(ProjectManager.CREATOR);
        this.app_accredit = in.readString();
        this.p_id = in.readString();
        // FaceConfig's class loader lets the parcel resolve the concrete class while
        // unmarshalling.
        this.face_config = in.readParcelable(FaceConfig.class.getClassLoader());
        this.tuya_home_id = in.readLong();
        this.building_uid = in.readString();
        this.project_uid =in.readString();
    }

    /**
     * The Parcelable contract requires this static field; Android looks it up by name to rebuild
     * RoomInfo objects and to allocate typed arrays.
     */
    public static final Creator<RoomInfo> CREATOR = new Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel source) {
            return new RoomInfo(source);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new RoomInfo[size];
        }
    };
}
