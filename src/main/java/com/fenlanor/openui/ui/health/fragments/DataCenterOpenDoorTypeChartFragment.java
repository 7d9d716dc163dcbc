/*
 * Fills a ring chart with fixed sample counts for five ways of opening a door: visitor password,
 * card, face, app and resident password. initView binds the chart, and initData then sets tags,
 * colors and values on it.
 */
package com.fenlanor.openui.ui.health.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.views.AnnularChartView2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataCenterOpenDoorTypeChartFragment extends BaseFragment {

    private AnnularChartView2 chartView;

    @Override
    public void initData() {
        // The three arrays line up by position and hold five entries each. The values total 700,
        // so face (300) is the largest share, about 43%. The colors are opaque ARGB values.
        chartView.setDataTags(new String[]{"访客密码", "刷卡", "人脸", "APP", "住户密码"});
        chartView.setColors(new int[]{0xFF00ADAD, 0xFFC046E9, 0xFFFBB100, 0xFFFF608A, 0xFF3D69F1});
        chartView.setData(new int[]{50, 100, 300, 150, 100});
    }

    @Override
    public void initView(View view) {
        chartView = view.findViewById(R.id.chart_view);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart_data_open_door, container, false);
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
