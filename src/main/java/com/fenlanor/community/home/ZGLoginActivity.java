/*
 * Login screen that replaces LoginActivity's client setup with opening DebugActivity, and picks
 * the screen to open after login from the account name.
 */
package com.fenlanor.community.home;

import com.syrator.PhoneEvaluationActivity;
import com.syrator.TestMainActivity;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.ui.main.LoginActivity;

public class ZGLoginActivity extends LoginActivity {

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initMClient() {
        startAct(DebugActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void toHome() {
        LogUtil.e("ZG" , "toHome " + AppSettings.accountName);
        // The names "check" and "xzcheck" open their own activities, and any other name opens
        // ZGHomeActivity. accountName must not be null, or equals throws.
        if (AppSettings.accountName.equals("check")) startAct(TestMainActivity.class);
        else if (AppSettings.accountName.equals("xzcheck")) startAct(PhoneEvaluationActivity.class);
        else startAct(ZGHomeActivity.class);
    }


}
