/*
 * Shows a two-line chart of fixed sample data over twelve points labelled 01 to 12. initView binds
 * the chart. initData first sets the x labels, axis units and drawing options, then builds both
 * series and passes them in a single setLineChartData call. Any series added here should keep one
 * value per label.
 */
package com.fenlanor.openui.ui.health.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.LineChartData;
import com.fenlanor.openui.views.LineChartView1;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataCenterOpenDoorUserDataChartFragment extends BaseFragment {

    private LineChartView1 lineChartView;

    @Override
    public void initData() {
        //设置x轴数据，以及坐标轴显示
        List<String> xValues = new ArrayList<>();
        // Twelve two-digit labels; each series below has exactly twelve entries, one per label.
        xValues.add("01");
        xValues.add("02");
        xValues.add("03");
        xValues.add("04");
        xValues.add("05");
        xValues.add("06");
        xValues.add("07");
        xValues.add("08");
        xValues.add("09");
        xValues.add("10");
        xValues.add("11");
        xValues.add("12");
        lineChartView.setXValues(xValues);   //数据名称
        lineChartView.setTextUnitX("");
        lineChartView.setTextUnitY("");
        lineChartView.setDrawLastValue(true);
        lineChartView.setDrawPoint(true);

        //设置数据
        List<LineChartData> lineChartDataList = new ArrayList<>();

        List<Integer> values_1 = new ArrayList<>();
        // The first series is twelve zeros, drawn in color #c688f4.
        values_1.add(0);
        values_1.add(0);
        values_1.add(0);
        values_1.add(0);
        values_1.add(0);
        values_1.add(0);
        values_1.add(0);
        values_1.add(0);
        values_1.add(0);
        values_1.add(0);
        values_1.add(0);
        values_1.add(0);
        LineChartData lineChartData_1 = new LineChartData(values_1,"#c688f4");
        lineChartDataList.add(lineChartData_1);

        List<Integer> values_2 = new ArrayList<>();
        // The second series, drawn in #1690ff, peaks at 180 at label 06 and ends at 120 at label
        // 12.
        values_2.add(10);
        values_2.add(80);
        values_2.add(60);
        values_2.add(120);
        values_2.add(100);
        values_2.add(180);
        values_2.add(80);
        values_2.add(110);
        values_2.add(130);
        values_2.add(90);
        values_2.add(80);
        values_2.add(120);
        LineChartData lineChartData_2 = new LineChartData(values_2,"#1690ff");
        lineChartDataList.add(lineChartData_2);

        // The data is set last, after all axis and drawing options are in place.
        lineChartView.setLineChartData(lineChartDataList);
    }

    @Override
    public void initView(View view) {
        lineChartView = view.findViewById(R.id.line_chart);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart_data_open_door_user_type, container, false);
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        switch (event.getCode()) {

        }
    }
}
