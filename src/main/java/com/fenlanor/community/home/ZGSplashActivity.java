/*
 * Splash screen that picks the next screen: toHome chooses by account name, toWelcome opens the
 * guide pages, and toLogin keeps the superclass behaviour.
 */
package com.fenlanor.community.home;

import com.syrator.PhoneEvaluationActivity;
import com.syrator.TestMainActivity;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.ui.main.SplashActivity;

/**
 * 闪屏页
 */
public class ZGSplashActivity extends SplashActivity {

    private static final String TAG = ZGSplashActivity.class.getSimpleName();

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void toHome() {
        LogUtil.d(TAG, "ZGSplashActivity toHome");

        // Account "check" opens the test screen, "xzcheck" opens phone evaluation, and any other
        // name opens the home activity.
        if (AppSettings.accountName.equals("check")){
            startAct(TestMainActivity.class);
        }else if (AppSettings.accountName.equals("xzcheck")){
            startAct(PhoneEvaluationActivity.class);
        }else {
            startAct(ZGHomeActivity.class);
        }
    }

    @Override
    public void toLogin() {
        super.toLogin();
    }

    @Override
    public void toWelcome() {
        LogUtil.d(TAG, "ZGSplashActivity toWelcome");
        startAct(ZgWelcomeActivity.class);
    }
}
