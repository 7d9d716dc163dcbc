/*
 * Same shape as the integer line series but with double point values: a list of points and a
 * colour string, stored as given, both null when built with the no-argument constructor.
 */
package com.fenlanor.openui.beans;

import java.util.List;

public class LineDoubleData {
    private List<Double> pointData;  // 坐标集合
    private String color; // 图形颜色

    public LineDoubleData() {}

    public String getColor() {
        return color;
    }

    public List<Double> getPointData() {
        return pointData;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setPointData(List<Double> pointData) {
        this.pointData = pointData;
    }

    /**
     * 折线图数据类
     *
     * @param pointData 坐标
     * @param color     颜色
     */
    public LineDoubleData(List<Double> pointData, String color) {
        this.pointData = pointData;
        this.color = color;
    }
}
