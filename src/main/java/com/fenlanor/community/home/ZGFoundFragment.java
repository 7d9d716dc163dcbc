/*
 * Subclass of FoundFragment whose createInstance zeroes FoundFragment's static refresh delay
 * before building a new fragment, with events handled by the superclass.
 */
package com.fenlanor.community.home;

import com.fenlanor.mclient.client.beans.AppConfigInfo;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.ui.main.FoundFragment;

/**
 * 描述：发现
 */

public class ZGFoundFragment extends FoundFragment {
    private AppConfigInfo appConfig;

    public ZGFoundFragment() {
    }

    public static final synchronized ZGFoundFragment createInstance() {

        // The field is static, so the zero applies to every FoundFragment, not just this instance.
        FoundFragment.refreshDelay = 0;
        return new ZGFoundFragment();
    }

    //接收事件的方法,名字叫啥字符都可以
    @Override
    public void onEventMainThread(EventBusBean bus) {
        super.onEventMainThread(bus);
        bus.getCode();
    }
}
