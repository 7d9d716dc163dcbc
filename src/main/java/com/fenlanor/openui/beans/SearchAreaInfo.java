/*
 * Plain holder of one result page; data stays null when the reply has none.
 */
package com.fenlanor.openui.beans;

import java.util.List;

/**
 * One page of community search results.
 */
public class SearchAreaInfo {
    public List<DataSearchItem> data;

    public List<DataSearchItem> getData() {
        return data;
    }

    /**
     * A community found; open_key_apply "0" means it takes no key applications.
     */
    public static class DataSearchItem {
        public String uid;
        public String project_name;
        public String project_name_path;
        /**
         * A string code compared with equals; any value other than "0", null included, falls
         * outside the closed case.
         */
        public String open_key_apply;
        public String project_manager_phone;

        public String getUid() {
            return uid;
        }

        public String getProject_name() {
            return project_name;
        }

        public String getProject_name_path() {
            return project_name_path;
        }

        public String getOpen_key_apply() {
            return open_key_apply;
        }

        public String getProject_manager_phone() {
            return project_manager_phone;
        }
    }
}
