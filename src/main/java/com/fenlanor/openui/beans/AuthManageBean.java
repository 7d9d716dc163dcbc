/*
 * Plain holder for one authorisation reply. Fields keep their defaults (0 or null) when the reply
 * leaves them out. The outer class is not Serializable, but each list row is, together with its
 * face record, so a single row can go into an Intent or Bundle.
 */
package com.fenlanor.openui.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Authorisations of the current room: how many may be given, until when (seconds), and the list.
 */
public class AuthManageBean {
    public int accredit_number;
    /**
     * Kept as text although it holds seconds, so parse it, for example with Long.parseLong, before
     * comparing times.
     */
    public String accredit_expired;
    public List<ListBean> list;

    public int getAccredit_number() {
        return accredit_number;
    }

    public String getAccredit_expired() {
        return accredit_expired;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One authorised person; ur_identity "2" tenant, "3" family; times in seconds; is_expired "N"
     * while valid.
     */
    public static class ListBean implements Serializable {
        public String uid;
        public String user_name;
        public String user_phone;
        public String user_id_card;
        /**
         * The identity is a string code, so compare it with equals rather than ==.
         */
        public String ur_identity;
        public String updated_at;
        public String ur_expired;
        public String is_expired;
        public String country_code;
        public FaceBean face;

        public String getUid() {
            return uid;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_phone() {
            return user_phone;
        }

        public String getUser_id_card() {
            return user_id_card;
        }

        public String getUr_identity() {
            return ur_identity;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getUr_expired() {
            return ur_expired;
        }

        public String getIs_expired() {
            return is_expired;
        }

        public String getCountry_code() {
            return country_code;
        }

        public FaceBean getFace() {
            return face;
        }

        /**
         * The only setter, so a row's face record can be swapped in place after loading without
         * rebuilding the row.
         */
        public void setFace(FaceBean face) {
            this.face = face;
        }

        /** The resident's face record, as the user's own. */
        public static class FaceBean extends FaceMessageInfo {
        }
    }
}
