/*
 * Main screen built on HomeActivity. Its tabs are rebuilt from the client's default-room and lock
 * state. rebuildFragments removes the old fragments, chooses the new tab set and the index to
 * select, then calls initRadioGroup, which creates the radio buttons and shows the first tab.
 * initData starts an update check and creates the "image" external files directory; onReady
 * removes a downloaded apk whose name carries the running version. The remaining overrides send
 * web pages and login to their own activities.
 */
package com.fenlanor.community.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenlanor.community.R;
import com.fenlanor.community.AppCallbacks;
import com.fenlanor.community.AppUpdateManager;
import com.fenlanor.community.ApiHosts;
import com.fenlanor.community.mine.MineWebActivity;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.beans.AppConfigInfo;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.mclient.util.PrefsStore;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.ui.main.HomeActivity;
import com.fenlanor.openui.utils.DensityUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ZGHomeActivity extends HomeActivity {
    private static final String TAG2 = "ZGHomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        super.initData();

        // The false flag is passed straight to the update manager each time data is initialised.
        AppUpdateManager.getInstance().checkUpdate(ZGHomeActivity.this, false);
        if (!getExternalFilesDir("image").exists()) {
            getExternalFilesDir("image").mkdirs();
        }
    }

    /**
     * Only the persistable overload is emptied. The one-argument onSaveInstanceState is inherited
     * unchanged.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        //不保存实例状态
    }

    @Override
    public void rebuildFragments() {
        // Event 15004 is posted before the tabs are rebuilt, and only when the client reports at
        // least one face.
        if (ZghlMClient.getInstance().getFaceNum() > 0) {
            EventBus.getDefault().post(new EventBusBean<String>(0, 15004, ""));
        }
        // The old tabs leave the fragment manager first, or they stay on screen under the new ones.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragments) if (f.isAdded()) transaction.remove(f);
        transaction.commitNowAllowingStateLoss();
        // Reset because the fragment this id referred to has just been removed.
        currentFragmentId = -1;
        fragments.clear();
        // Worked cases: no default room and lock 0 gives [apply key, mine] with index 1, and a
        // default room gives [key, service, mine] with index 2. In both, the index points at the
        // Mine tab.
        int tmpToTabIndex = 1;
        if (!ZghlMClient.getInstance().hasDefRoom() && ZghlMClient.getInstance().getLock() == 0) {//没有门锁打开申请门锁页面
            fragments.add(ZGApplyKeyFragment.getInstance());
        }else if (!ZghlMClient.getInstance().hasDefRoom() && ZghlMClient.getInstance().getLock() > 1) {
            AppCallbacks.onFragmentsAttached(fragments);
        } else if (!ZghlMClient.getInstance().hasDefRoom() && ZghlMClient.getInstance().getLock() == 1) {
            AppCallbacks.onFragmentsDetached(fragments);
        } else {
            // When the preference is unset it counts as "Y". This method can make the red dot
            // visible but never hides it.
            boolean show_reddot = TextUtils.equals("Y", PreferenceManager.getDefaultSharedPreferences(this).getString("isshow_reddot", "Y"));
            if (show_reddot && ZghlMClient.getInstance().getCouponCount() > 0) {
                redDot.setVisibility(View.VISIBLE);
            }
            fragments.add(ZGKeyFragment.newInstance());
            fragments.add(ZGServiceFragment.newInstance());
            tmpToTabIndex = 2;
            defRoomReady = true;
        }
        if (tmpToTabIndex != selectedIndex) {
            currentFragmentId = -1;
        }
        selectedIndex = tmpToTabIndex;

        // Mine is appended after the index is chosen, so every branch ends with it and the count
        // passed on is at least 1.
        fragments.add(ZGMineFragment.newInstance());
        int count = fragments.size();
        initRadioGroup(count);
        AppCallbacks.onStatusChanged(selectedIndex);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with RESULT_OK posts event 19003. Every other result goes to the
        // superclass alone.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new EventBusBean<String>(0, 19003, ""));
        }
    }

    @Override
    protected void initRadioGroup(int num) {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        radioGroup.removeAllViews();
        // Integer division over the screen width minus 100 px. For example, 1080 px and 3 tabs
        // give 980 / 3 = 326 px per tab.
        int tab_width = (getResources().getDisplayMetrics().widthPixels - 100) / num;

        int tagID = 0;
        addRadioButton(true, tagID, params, createRadioButton(tab_width, getStringByID(R.string.key), R.drawable.main_btn_key));
        // The number of buttons follows hasDefRoom, not num: with a default room the tags are key
        // 0, service 1, mine 2; without one they are key 0, mine 1.
        if (ZghlMClient.getInstance().hasDefRoom()) {
            tagID++;
            addRadioButton(false, tagID, params, createRadioButton(tab_width, getStringByID(R.string.service_name), R.drawable.main_btn_service));
        }
        tagID++;
        addRadioButton(false, tagID, params, createRadioButton(tab_width, getStringByID(R.string.mine), R.drawable.main_btn_mine));

        // tagID + 1 is the number of buttons just added.
        LogUtil.d(TAG2, "changeFragments 0 > tagID=" + (tagID + 1));
        changeFragments(0, true);
    }

    @Override
    public void openWebPage(String url) {
        startAct(MineWebActivity.class, "url", url);
    }

    @Override
    public void goToLogin() {
        startAct(ZGLoginActivity.class);
    }

    private void cacheAppConfig(AppConfigInfo appConfig){
        // An empty ad host is filled with the API base URL and the whole config is saved as JSON.
        // A config that already has a host is not written.
        if (TextUtils.isEmpty(appConfig.getAd_host())) {
            appConfig.setAd_host(ApiHosts.getApiBaseUrl());
            PrefsStore.put("fresh_data_appcfg", NetDataFormat.toJSONString(appConfig));
        }
    }

    /***
     * 删除老版本apk缓存
     */
    private void deleteOldDownloadApk() {
        try {
            // The file sits in a "DownLoad" folder at the root of external storage and its name
            // ends with the current version name. Any exception is logged without its details.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DownLoad/";
            String fileName = "LittleSnail_v" + DensityUtil.getVersionName();
            File file = new File(path + fileName);
            LogUtil.e("deleteOldApk2=", path + fileName);
            if (file.exists()) file.delete();
        } catch (Exception e) {
            LogUtil.e("deleteOldApk", "Exception");
        }
    }

    /***
     * 删除老版本apk缓存
     */
    @Override
    protected void onReady() {
        // With no apk directory there is nothing to delete. getExternalFilesDir is called again
        // below, so it must return the same directory both times.
        if (!getExternalFilesDir("apk").exists()) return;
        String path = getExternalFilesDir("apk").getAbsolutePath();
        String fileName = "app_v" + DensityUtil.getVersionName();
        File file = new File(path, fileName);
        LogUtil.e("deleteOldApk", path + "/" + fileName);
        if (file.exists()) file.delete();
    }

}
