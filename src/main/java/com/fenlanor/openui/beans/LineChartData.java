/*
 * Carries one integer line series for a chart: a list of point values and a colour string. The
 * list is stored as passed, so later changes the caller makes to it show through, and the
 * no-argument constructor leaves both fields null until they are set.
 */
package com.fenlanor.openui.beans;

import java.util.List;

/**
 * 折线图数据结构类
 */
public class LineChartData {

    private List<Integer> pointData;  // 坐标集合
    private String color; // 图形颜色

    public LineChartData() {}

    public String getColor() {
        return color;
    }

    public List<Integer> getPointData() {
        return pointData;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setPointData(List<Integer> pointData) {
        this.pointData = pointData;
    }

    /**
     * 折线图数据类
     *
     * @param pointData 坐标
     * @param color     颜色
     */
    public LineChartData(List<Integer> pointData, String color) {
        this.pointData = pointData;
        this.color = color;
    }
}
