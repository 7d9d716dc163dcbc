/*
 * Fragment whose button opens ApplyDoorKeyActivity and whose pull-to-refresh posts an EventBus
 * event with code 10002. Its title view is pushed below the status bar by a top margin equal to
 * the system status bar height. getInstance hands out one cached instance, while newInstance
 * builds a new fragment on every call.
 */
package com.fenlanor.openui.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.ui.key.ApplyDoorKeyActivity;
import com.fenlanor.openui.views.ZGHLHeader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyKeyFragment extends BaseFragment {
    private TextView applyButton;
    /**
     * Cache behind getInstance; once set it is never cleared, so every caller gets this same
     * object.
     */
    private static ApplyKeyFragment instance;
    private SmartRefreshLayout refreshLayout;
    private TextView titleView;

    @Override
    public void lazyLoad() {

    }

    /**
     * Synchronized on the class so concurrent first calls cannot create two instances. The empty
     * arguments bundle is attached only once, at creation.
     */
    public static final synchronized ApplyKeyFragment getInstance() {
        if (instance == null) {
            Bundle arg = new Bundle();
            instance = new ApplyKeyFragment();
            instance.setArguments(arg);
        }
        return instance;
    }


    /**
     * Unlike getInstance, nothing is cached; each call returns a distinct fragment with its own
     * empty arguments bundle.
     */
    public static ApplyKeyFragment newInstance() {
        Bundle args = new Bundle();
        ApplyKeyFragment fragment = new ApplyKeyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 沉浸式
     */
    private void applyStatusBarPadding() {
        // getIdentifier returns 0 when the system has no such dimension, and in that case the
        // title keeps its layout margin.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            // The cast requires layout_title to sit in a LinearLayout; any other parent layout
            // throws ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(statusBarHeightId);
            titleView.setLayoutParams(params);
        }
    }

    @Override
    public void initData() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(ApplyDoorKeyActivity.class);
            }
        });
    }

    @Override
    public void initView(View view) {
        titleView = view.findViewById(R.id.layout_title);
        applyButton = view.findViewById(R.id.text_apply);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The spinner keeps running until an event with code 10003 reaches
                // onEventMainThread.
                EventBus.getDefault().post(new EventBusBean<>(0, 10002, ""));
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(getContext()));
        // SmartRefreshLayout takes this height in dp, matching the custom ZGHLHeader set just
        // above.
        refreshLayout.setHeaderHeight(60);
        // Runs last in initView because it needs titleView, which is bound at the top of this
        // method.
        applyStatusBarPadding();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.none_key_view, container, false);
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Only code 10003 is handled; every other event code reaching this fragment is ignored.
        switch (event.getCode()) {
            case 10003:
                refreshLayout.finishRefresh();
                break;
        }
    }
}
