/*
 * Debug screen for choosing a backend environment from radio buttons, saving the choice under
 * "env_name" and re-initialising the client SDK for it. initData reads the saved name, resolves it
 * to an EnvDebug with findEnvByUrl and checks the matching radio by tag. initView wires the group
 * so each check replaces currentEnv via findEnvByType, and wires the complete button to
 * re-initialise the client, save the name and finish. initData reads the radio fields that
 * initView assigns, so it depends on initView having run first.
 */
package com.fenlanor.community.home;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenlanor.community.EnvDebug;
import com.fenlanor.community.R;
import com.fenlanor.community.UrlConstants;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.ZghlUtil;
import com.fenlanor.mclient.http.HttpRequestManager;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.SpUtil;
import com.fenlanor.openui.utils.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：调试用的
 */

public class DebugActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One radio per environment tag; the tag each one maps to is fixed by the if-chain in initData
     * and the switch in initView.
     */
    private RadioButton preRadio;
    private RadioButton devRadio;
    private RadioButton testRadio;
    private RadioButton releaseRadio;
    private RadioButton preOpenRadio;
    private RadioButton preOpenSandboxRadio;
    private RadioButton devOpenRadio;
    private RadioButton releaseOpenRadio;
    private RadioButton releaseOpenSandboxRadio;
    private RadioButton privateFsRadio;
    private RadioGroup envGroup;
    private TextView testButton, completeButton;

    /**
     * Environments from UrlConstants; both lookup methods search it in list order and take the
     * first match.
     */
    private List<EnvDebug> envList;
    /**
     * Always non-null once initData runs, because both lookups fall back to a new release entry;
     * the complete button reads it.
     */
    private EnvDebug currentEnv;

    @Override
    public void initData() {
        envList = UrlConstants.getEnvironmentList();
        // The default is the release entry's name, so a first run with nothing saved resolves to
        // tag 0 and checks releaseRadio.
        String name = (String) SpUtil.get("env_name", "正式环境");
        currentEnv = findEnvByUrl(name);

        LogUtil.e("DebugActivity", "当前：" + currentEnv.toString());
        // Maps tag to radio; a tag outside 0–9 checks nothing and leaves currentEnv as loaded.
        if (currentEnv.getTag() == 1)
            preRadio.setChecked(true);
        else if (currentEnv.getTag() == 2)
            devRadio.setChecked(true);
        else if (currentEnv.getTag() == 3)
            testRadio.setChecked(true);
        else if (currentEnv.getTag() == 0)
            releaseRadio.setChecked(true);
        else if (currentEnv.getTag() == 8)
            privateFsRadio.setChecked(true);
        else if (currentEnv.getTag() == 7)
            devOpenRadio.setChecked(true);
        else if (currentEnv.getTag() == 6)
            preOpenSandboxRadio.setChecked(true);
        else if (currentEnv.getTag() == 4)
            releaseOpenRadio.setChecked(true);
        else if (currentEnv.getTag() == 5)
            preOpenRadio.setChecked(true);
        else if (currentEnv.getTag() == 9)
            releaseOpenSandboxRadio.setChecked(true);
    }

    @Override
    public void initView() {
        completeButton = (TextView) findViewById(R.id.btn_debug_complete);
        testButton = (TextView) findViewById(R.id.btn_debug_test);
        envGroup = (RadioGroup) findViewById(R.id.rg_debug);
        preRadio = (RadioButton) findViewById(R.id.rb_debug_pre);
        devRadio = (RadioButton) findViewById(R.id.rb_debug_dev);
        testRadio = (RadioButton) findViewById(R.id.rb_debug_test);
        releaseRadio = (RadioButton) findViewById(R.id.rb_debug_release);
        preOpenRadio = (RadioButton) findViewById(R.id.rb_debug_pre_open);
        preOpenSandboxRadio = (RadioButton) findViewById(R.id.rb_debug_pre_open_s);
        devOpenRadio = (RadioButton) findViewById(R.id.rb_debug_dev_open);
        releaseOpenRadio = (RadioButton) findViewById(R.id.rb_debug_release_open);
        releaseOpenSandboxRadio = (RadioButton) findViewById(R.id.rb_debug_release_open_sandbox);
        privateFsRadio = (RadioButton) findViewById(R.id.rb_debug_private_fs);
        // The user cannot tap this radio, so it is only checked here when the saved environment
        // has tag 9.
        releaseOpenSandboxRadio.setClickable(false);

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode type 1 selects the standard SDK client; every other mode type selects the
                // private client.
                if (currentEnv.getModeType() != 1) {
                    initPrivateClient();
                } else {
                    initDebugClient();
                }
                // Saves the name rather than the URL, because initData looks the saved value up by
                // name.
                SpUtil.put("env_name", currentEnv.getName());
                finish();
            }
        });
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logApkDir();
            }
        });
        envGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The sandbox radio has no case, so checking it leaves currentEnv unchanged.
                switch (checkedId) {
                    case R.id.rb_debug_pre:
                        currentEnv = findEnvByType(1);
                        break;
                    case R.id.rb_debug_pre_open:
                        currentEnv = findEnvByType(5);
                        break;
                    case R.id.rb_debug_pre_open_s:
                        currentEnv = findEnvByType(6);
                        break;
                    case R.id.rb_debug_dev:
                        currentEnv = findEnvByType(2);
                        break;
                    case R.id.rb_debug_test:
                        currentEnv = findEnvByType(3);
                        break;
                    case R.id.rb_debug_release:
                        currentEnv = findEnvByType(0);
                        break;
                    case R.id.rb_debug_private_fs:
                        currentEnv = findEnvByType(8);
                        break;
                    case R.id.rb_debug_dev_open:
                        currentEnv = findEnvByType(7);
                        break;
                    case R.id.rb_debug_release_open:
                        currentEnv = findEnvByType(4);
                        break;
                }
                LogUtil.e("DebugActivity", "切换：" + currentEnv.toString());

            }
        });
    }


    /**
     * 初始化标准sdk客户端
     */
    private void initDebugClient() {
        // Wipes all preferences before re-seeding the version code and base URL below.
        SpUtil.clear();
        //清空标识
        HttpRequestManager.commonHeaders.clear();
        //清空更新缓存版本号
        SpUtil.put("sp_version_code", DensityUtil.getVersionCode());
        // The environment URL goes to the separate "debug_sp" store rather than the default
        // preferences.
        SpUtil.putToFile("base_url", currentEnv.getUrl(), "debug_sp");
        // The base URL is set to the fixed release address; the chosen environment's URL is used
        // only for the token endpoint below.
        UrlConstants.setBaseUrl(false, "https://api.community.example");
        LogUtil.e("DebugActivity", UrlConstants.baseUrl + UrlConstants.getVersionPath());
        // Posts event code 10001 so subscribers react to the environment switch.
        EventBus.getDefault().post(new EventBusBean(0, 10001, ""));
        // Re-initialises the preference helper after the clear above.
        SpUtil.init(getApplication());
        ZghlMClient.setDebug(true);
        // Tag 9 gets its own package string; every other tag shares the second one.
        if (currentEnv.getTag() == 9) {
            ZghlUtil.setPackage("com.zgthl.smart");
        } else {
            ZghlUtil.setPackage("smartlifeopen");
        }

        ZghlMClient.init(this, currentEnv.getAppId(), currentEnv.getAppSecret(), currentEnv.getUrl() + "/openapi/v3/oauth/token", new ZghlStateListener() {

            @Override
            public void onSuccess(int code, String msg) {
            }

            @Override
            public void onError(int errorcode, String error) {
                ToastUtil.show("鉴权失败：" + error);
            }
        });
    }


    /**
     * 初始化私有sdk客户端
     */
    private void initPrivateClient() {
        // Unlike initDebugClient, this path leaves HttpRequestManager.commonHeaders as they are
        // and does not re-run SpUtil.init.
        SpUtil.clear();
        SpUtil.put("sp_version_code", DensityUtil.getVersionCode());
        SpUtil.putToFile("base_url", currentEnv.getUrl(), "debug_sp");

        // The flag compares two different fixed strings, so false is passed, as in
        // initDebugClient.
        UrlConstants.setBaseUrl(TextUtils.equals("wuye", "gxymj"), "https://api.community.example");
        // Must follow setBaseUrl, since it reads UrlConstants.baseUrl and the version path at call
        // time.
        ZghlMClient.initPrivate(this, UrlConstants.baseUrl, UrlConstants.getVersionPath());
        LogUtil.e("DebugActivity", UrlConstants.baseUrl + UrlConstants.getVersionPath());
        EventBus.getDefault().post(new EventBusBean(0, 10001, ""));
        // The package is "wuye" unless the comparison below matches; its two fixed strings differ,
        // so it does not.
        ZghlUtil.setPackage("wuye");
        if(TextUtils.equals("wuye", "xiaowo")){
            ZghlUtil.setPackage("littlesnail");
        }
    }


    /**
     * apk路径
     */
    private void logApkDir() {
        // Logs the absolute path of the app-specific external "apk" directory; this is the test
        // button's only action.
        LogUtil.e("DebugActivity", getExternalFilesDir("apk").getAbsolutePath());

    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_debug);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so Activity's default key handling is
        // skipped; the screen closes through the complete button's finish().
        return false;
    }


    /**
     * Despite its name, this compares the argument with the release URL first and then with each
     * environment's name. For example, "正式环境" does not equal the URL, so the list is searched by
     * name, and if nothing matches a new tag-0 release entry is returned. The result is never
     * null.
     */
    public EnvDebug findEnvByUrl(String url) {
        EnvDebug tempEnv = null;
        if (TextUtils.equals("https://api.community.example", url)) {
            return new EnvDebug(0, "正式环境", "https://api.community.example");
        }
        if (envList != null && envList.size() > 0) {
            for (int i = 0, size = envList.size(); i < size; i++) {
                if (TextUtils.equals(envList.get(i).getName(), url)) {
                    tempEnv = envList.get(i);
                    break;
                }
            }
        }
        if (tempEnv == null) {
            tempEnv = new EnvDebug(0, "正式环境", "https://api.community.example");
        }
        return tempEnv;
    }

    /**
     * Type 0 returns a new release entry without searching; any other type returns the first entry
     * with that tag, or the release fallback. For example, type 7 with no tag-7 entry in the list
     * yields tag 0.
     */
    public EnvDebug findEnvByType(int type) {
        EnvDebug tempEnv = null;
        if (type == 0) {
            return new EnvDebug(0, "正式环境", "https://api.community.example");
        }
        if (envList != null && envList.size() > 0) {
            for (int i = 0, size = envList.size(); i < size; i++) {
                if (envList.get(i).getTag() == type) {
                    tempEnv = envList.get(i);
                    break;
                }
            }
        }
        if (tempEnv == null) {
            tempEnv = new EnvDebug(0, "正式环境", "https://api.community.example");
        }
        return tempEnv;
    }
}
