/*
 * Subclass of CareFragment whose createInstance returns a new fragment on every call and whose
 * onResume only defers to the superclass.
 */
package com.fenlanor.community.home;

import com.fenlanor.mclient.client.beans.AppConfigInfo;
import com.fenlanor.openui.ui.main.CareFragment;

public class ZGCareFragment extends CareFragment {
    private AppConfigInfo appConfig;
    private int selectedIndex = 0;

    public ZGCareFragment() {
    }

    public static final synchronized ZGCareFragment createInstance() {

        return new ZGCareFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        
    }


}
