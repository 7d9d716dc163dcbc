/*
 * Shows the app's version name on a titled screen, with a right-side title text that opens the
 * user agreement page. The version is read from the package manager when data is loaded.
 */
package com.fenlanor.openui.ui.mine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;

/**
 * 关于我们
 */

public class AboutUsActivity extends BaseTitleActivity {

    /**
     * Reads versionName of this app's own package with flags 0. Null or empty names give an empty
     * string. A thrown lookup error is logged and leaves the initial empty string, so callers
     * never get null back.
     */
    public static String getAppVersionName(Context context) {

        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            version = packInfo.versionName;

            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            LogUtil.e("VersionInfo", "Exception" + e);
        }
        return version;
    }

    private TextView versionText;
    private String versionName;

    @Override
    public void initData() {
        versionName = getAppVersionName(mContext);
        // versionText is bound only in initView, so that view must already be found when this
        // runs.
        versionText.setText(versionName);
    }

    @Override
    public void initView() {
        versionText = (TextView) findViewById(R.id.app_version);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page here. False is returned for every key, back included.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_about_us);
        setTitleText(getString(R.string.about_us));
        setRightTextColorAndClick(getString(R.string.user_agreement), R.color.blue618, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(UserAgreementActivity.class);
            }
        });
    }
}
