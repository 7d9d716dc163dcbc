/*
 * Fills a ring chart with fixed sample counts for three user kinds: tenants, owners and owner
 * members. initView binds the chart, and initData then sets tags, colors and values on it.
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

public class DataCenterUserTypeChartFragment extends BaseFragment {

    private static final String TAG = DataCenterUserTypeChartFragment.class.getSimpleName();

    private AnnularChartView2 chartView;

    @Override
    public void initData() {
        // Tags, colors and values line up by position, three of each. The values total 160, so
        // owner members (100) take 62.5%, owners (50) 31.25% and tenants (10) 6.25%.
        chartView.setDataTags(new String[]{"租户", "业主", "业主成员"});
        chartView.setColors(new int[]{0xFF00ADAD, 0xFFAF3CE8, 0xFF3D69F1});
        chartView.setData(new int[]{10, 50, 100});
    }

    @Override
    public void initView(View view) {
        chartView = view.findViewById(R.id.chart_view);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart_data_center_user, container, false);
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
