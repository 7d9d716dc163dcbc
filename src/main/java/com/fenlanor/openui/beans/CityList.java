/*
 * Either list stays null when the reply lacks it, so check for null as well as empty before
 * indexing.
 */
package com.fenlanor.openui.beans;

import java.util.List;

/**
 * Reply of the city list: all cities and the hot ones.
 */
public class CityList {
    public List<CityBean> all_city;
    public List<CityBean> hot_city;

    public List<CityBean> getAll_city() {
        return all_city;
    }

    public List<CityBean> getHot_city() {
        return hot_city;
    }
}
