/*
 * Supplies the fixed list of time-range choices, each pairing a display label with its month count
 * as text.
 */
package com.fenlanor.openui.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Time filters of the door-open records; type is the number of months sent to the server.
 */
public class FilterUtils {

    public static class FilterItem {
        public String name;
        public String type;

        FilterItem(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Builds a new list on every call, ordered 1, 3, 6 months, so a caller may change it without
     * affecting anyone else.
     */
    public static List<FilterItem> getFilters() {
        List<FilterItem> filters = new ArrayList<>();
        filters.add(new FilterItem("近一个月", "1"));
        filters.add(new FilterItem("近三个月", "3"));
        filters.add(new FilterItem("近六个月", "6"));
        return filters;
    }
}
