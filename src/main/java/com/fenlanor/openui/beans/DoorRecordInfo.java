/*
 * Plain holder for one parsed page; the list stays null and last_page stays 0 when the reply lacks
 * them.
 */
package com.fenlanor.openui.beans;

import java.util.List;

/**
 * One page of door-open records and the number of the last page.
 */
public class DoorRecordInfo {
    public List<DataBean> data;
    public int last_page;

    public List<DataBean> getData() {
        return data;
    }

    public int getLast_page() {
        return last_page;
    }

    /**
     * One door opening; created_at in seconds. head is set by the list for the first row of a day.
     */
    public static class DataBean {
        /**
         * Seconds, not milliseconds: multiply by 1000 before building a Date or Calendar from it.
         */
        public long created_at;
        public String capture_type_txt;
        public String gate_name;
        public String small_thumb;
        public String origin_thumb;
        /**
         * Starts false on every row and only setHead changes it, so it must be worked out again
         * whenever rows are added or reordered.
         */
        private boolean head;

        public long getCreated_at() {
            return created_at;
        }

        public String getCapture_type_txt() {
            return capture_type_txt;
        }

        public String getGate_name() {
            return gate_name;
        }

        public String getSmall_thumb() {
            return small_thumb;
        }

        public String getOrigin_thumb() {
            return origin_thumb;
        }

        public boolean isHead() {
            return head;
        }

        public void setHead(boolean head) {
            this.head = head;
        }
    }
}
