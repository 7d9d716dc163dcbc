/*
 * Plain data holder for one gate unit, with a getter and a setter for each private field and no
 * logic of its own. Every value is a String except the int gate_id. The online status and the type
 * are also kept as text rather than as a boolean or an enum. It implements Serializable, so an
 * instance can travel through Java serialization as long as all of its fields can be serialized,
 * which holds for Strings and ints.
 */
package com.fenlanor.mclient.client.beans;

import java.io.Serializable;

/**
 * 梯口机信息
 */
public class GateInfo implements Serializable {

    //梯口机唯一编码
    private String gate_guid;
    /**
     * Numeric id kept alongside the string gate_guid; as a primitive it reads 0 until set, and
     * nothing keeps the two ids consistent.
     */
    private int gate_id;
    // 梯口机名称
    private String gate_name;
    private String uid;

    private String building_name;
    private String project_name;
    //梯口机是否在线
    private String gate_online;

    //梯口机固件版本
    private String gate_app_ver;
    //梯口机系统版本
    private String gate_system_ver;

    private String room_name;

    //梯口机类型
    private String gate_type;

    public String getBuilding_name() {
        return building_name;
    }

    public String getGate_app_ver() {
        return gate_app_ver;
    }

    public String getGate_guid() {
        return gate_guid;
    }

    /**
     * Returns 0 rather than null when no id was ever set, so callers cannot tell "unset" apart
     * from a real id of 0.
     */
    public int getGate_id() {
        return gate_id;
    }

    public String getGate_name() {
        return gate_name;
    }

    public String getGate_online() {
        return gate_online;
    }

    public String getGate_system_ver() {
        return gate_system_ver;
    }

    public String getGate_type() {
        return gate_type;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getUid() {
        return uid;
    }

    public void setBuilding_name(String building_name) {
        this.building_name = building_name;
    }

    public void setGate_app_ver(String gate_app_ver) {
        this.gate_app_ver = gate_app_ver;
    }

    public void setGate_guid(String gate_guid) {
        this.gate_guid = gate_guid;
    }

    public void setGate_id(int gate_id) {
        this.gate_id = gate_id;
    }

    public void setGate_name(String gate_name) {
        this.gate_name = gate_name;
    }

    /**
     * Stores the online flag exactly as given, with no parsing or check, so callers must compare
     * the text themselves; a null stays null.
     */
    public void setGate_online(String gate_online) {
        this.gate_online = gate_online;
    }

    public void setGate_system_ver(String gate_system_ver) {
        this.gate_system_ver = gate_system_ver;
    }

    public void setGate_type(String gate_type) {
        this.gate_type = gate_type;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
