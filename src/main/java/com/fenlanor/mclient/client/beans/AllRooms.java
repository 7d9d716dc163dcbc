/*
 * Wrapper whose only job is to unwrap the data array of the room list reply.
 */
package com.fenlanor.mclient.client.beans;

import java.util.List;

/**
 * Room list reply: {data: [RoomInfo]}.
 */
public class AllRooms {
    public List<RoomInfo> data;

    public List<RoomInfo> getData() {
        return data;
    }
}
