/*
 * The constructor sets only uid and dnd. dnd_time stays null unless setDnd_time is called
 * afterwards, so a post can carry the flag alone.
 */
package com.fenlanor.openui.beans;

/**
 * Do-not-disturb setting of one room as posted to the server: dnd "Y"/"N" and the "HH:mm-HH:mm"
 * period.
 */
public class RoomAlarm {
    public String uid;
    public String dnd;
    public String dnd_time;

    public RoomAlarm(String uid, String dnd) {
        this.uid = uid;
        this.dnd = dnd;
    }

    public void setDnd_time(String dnd_time) {
        this.dnd_time = dnd_time;
    }
}
