/*
 * Serializable and extended by the authorisation rows' face record, so a field added here also
 * appears there. Times stay as text, as received.
 */
package com.fenlanor.openui.beans;

import java.io.Serializable;

/**
 * The face photo of the user: when, from where, and its image url.
 */
public class FaceMessageInfo implements Serializable {
    public String uid;
    public String update_time;
    public String source;
    public String face_image;

    public String getUid() {
        return uid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getSource() {
        return source;
    }

    public String getFace_image() {
        return face_image;
    }
}
