/*
 * Wraps the reply's list of GateInfo; data stays null when the reply lacks it.
 */
package com.fenlanor.openui.beans;

import com.fenlanor.mclient.client.beans.GateInfo;

import java.util.List;

/**
 * The indoor units of the current room.
 */
public class UnitData {
    public List<GateInfo> data;

    public List<GateInfo> getData() {
        return data;
    }
}
