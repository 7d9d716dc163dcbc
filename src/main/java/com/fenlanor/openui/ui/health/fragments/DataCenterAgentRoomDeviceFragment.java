/*
 * Inflates the agent room device layout and binds four text views, for owner, rent, online and
 * offline figures. initData and lazyLoad are empty, so these views keep whatever text the layout
 * gives them.
 */
package com.fenlanor.openui.ui.health.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.EventBusBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataCenterAgentRoomDeviceFragment extends BaseFragment {

    private String tag = DataCenterAgentRoomDeviceFragment.class.getSimpleName();

    private TextView ownerText, rentText, onlineText, offlineText;

    @Override
    public void initView(View view) {
        // Lookups need the root view returned by createView. All four fields stay null until
        // initView runs.
        ownerText = view.findViewById(R.id.tv_room_owner);
        rentText = view.findViewById(R.id.tv_room_rent);
        onlineText = view.findViewById(R.id.tv_online);
        offlineText = view.findViewById(R.id.tv_offline);
    }

    @Override
    public void initData() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the inflated root is returned without being added to the
        // container.
        return inflater.inflate(R.layout.fragment_data_center_agent_room_device, container, false);
    }

    @Override
    public void lazyLoad() {

    }

    /**
     * Returning true lets onEventMainThread take EventBusBean posts on the main thread. Its
     * switch has no cases, so every code is ignored.
     */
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
