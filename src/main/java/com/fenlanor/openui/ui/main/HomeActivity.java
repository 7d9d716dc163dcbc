/*
 * Runs the app's main screen: bottom radio-button tabs, each tied to a fragment, plus an MQTT
 * listener that turns incoming topics into EventBus codes. refreshData reloads account data
 * through ZghlMClient, and its callbacks call rebuildFragments, which removes the old fragments,
 * builds a new list depending on whether a default room exists, and calls initRadioGroup to make
 * one button per fragment. Button ids equal list indices, so onCheckedChanged and changeFragments
 * share fragments and currentFragmentId to decide which fragment to show or hide. EventBus codes
 * handled here cover logout, manual refresh, web pages and push alias setup.
 */
package com.fenlanor.openui.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlMqttListener;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.mclient.client.utils.UtilsLib;
import com.fenlanor.mqttservice.paho.ZgMqttServer;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.MQTTService;
import com.fenlanor.openui.MQTTServiceManager;
import com.fenlanor.openui.NetWorkReceiver;
import com.fenlanor.openui.R;
import com.fenlanor.openui.ZgUIApplication;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.LocalPhoneItem;
import com.fenlanor.openui.beans.LogoutMsg;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.MessageDialog;
import com.fenlanor.openui.push.PushRegistrar;
import com.fenlanor.openui.ui.health.MiwitrackerService;
import com.fenlanor.openui.ui.key.QRCodeActivity;
import com.fenlanor.openui.utils.SpanUtils;
import com.fenlanor.openui.utils.ContactUtils;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.SpUtil;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.wxapi.OpenApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "HomeActivity";

    // 节流控制：刷新最小间隔(ms)
    private static final long REFRESH_INTERVAL_MS = 2000L;
    /**
     * Set to true by the "fresh" MQTT topic and by event 10002, then read and cleared in
     * refreshData's callbacks. Only those refreshes show a result toast and post event 10003; the
     * refresh started from initData stays silent.
     */
    private boolean refreshRequested;
    private NetWorkReceiver networkReceiver;
    private View stateView;
    protected ImageView redDot;
    /**
     * Any value other than 0 is set back to 0 by rebuildFragments after each rebuild.
     */
    public int selectedIndex;
    private List<String> projectUids;

    protected RadioGroup radioGroup;
    private boolean initialFresh = true;

    protected boolean defRoomReady;

    List<LocalPhoneItem> localPhones = new ArrayList<>();

    /**
     * Fragment列表，根据id查找
     */
    protected List<Fragment> fragments = new ArrayList<>();
    /**
     * Index in fragments of the tab last committed by changeFragments; -1 means none, so the next
     * switch to any valid index goes ahead.
     */
    protected int currentFragmentId = -1;

    /**
     * 防止Fragment重复切换的标志位
     */
    private boolean switchingFragment = false;


    // 用于节流控制刷新行为
    private long lastPromptTime = 0L;
    /**
     * MQTT 连接状态与消息监听
     */
    ZghlMqttListener mqttListener = new ZghlMqttListener() {
        @Override
        public void onConnectionStateChange(boolean isConnected, String errMsg) {
            // The listener callback is not assumed to be on the main thread, so the toast is
            // posted to the UI thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(errMsg);
                    updateConnectionState(isConnected);
                }
            });
        }

        @Override
        public void onReceiveMessage(String tpc, String msg) {
            // Maps each MQTT topic to an EventBus code for other screens; "callUp" and unknown
            // topics are dropped. EventBus posts directly from this thread, and subscribers marked
            // MAIN, like this class's own, get the event on the main thread.
            switch (tpc) {
                case "openDoorSuccess":
                    EventBus.getDefault().post(new EventBusBean<String>(0, 30001, msg));
                    break;
                case "callUp":
                    break;
                case "answered":
                    EventBus.getDefault().post(new EventBusBean<String>(0, 30003, ""));
                    break;
                case "answer_lin":
                    EventBus.getDefault().post(new EventBusBean<String>(0, 30005, msg));
                    break;
                case "hangUp":
                case "callCancel":
                    EventBus.getDefault().post(new EventBusBean<String>(0, 30002, msg));
                    break;
                case "syncAd":
                    // Debounced: a burst of syncAd messages produces a single 11015 event, sent
                    // two seconds after the last one.
                    postDelayedRefresh();
                    break;
                case "fresh":
                    // refreshData shows a LoadingDialog, so the call goes through the UI thread
                    // and not the MQTT callback thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshRequested = true; // 设置标记，用于结果回调提示
                            refreshData(false);
                        }
                    });
                    break;
                case "broadcast_back":
                    EventBus.getDefault().post(new EventBusBean<String>(0, 50001, msg));
                    break;
                case "broadcast_close":
                    EventBus.getDefault().post(new EventBusBean<String>(0, 50002, msg));
                    break;
                case "LadderSuccess":
                    EventBus.getDefault().post(new EventBusBean<String>(0, 40001, msg));
                    break;
                case "LadderFail":
                    EventBus.getDefault().post(new EventBusBean<String>(0, 40002, msg));
                    break;
                case "Ladderno":
                    EventBus.getDefault().post(new EventBusBean<String>(0, 40003 , msg));
                    break;
                case "msg_txt":
                case "msg_img":
                case "msg_video":
                    // A unit's chat message, shown and kept by the open UnitDetailActivity.
                    EventBus.getDefault().post(new EventBusBean<String>(0, 70001, msg));
                    break;
                case "need_relogin":
                    // Handled by this class's onEventMainThread, which shows the logout dialog or
                    // logs out right away.
                    EventBus.getDefault().post(new EventBusBean<String>(0, 1006, msg));
                    break;
                default:
                    break;
            }
        }
    };
    // 延迟任务，用于发送刷新数据事件
    private Runnable freshDataTask = new Runnable() {
        @Override
        public void run() {
            // The same 11015 event that onResume posts when the throttle allows it.
            EventBus.getDefault().post(new EventBusBean<String>(0, 11015, ""));
        }
    };

    /**
     * 格式化某个时间（毫秒）
     */
    public static String formatTime(long time) {
        // A new SimpleDateFormat is made for each call in the default time zone and locale; the
        // pattern puts a space on both sides, so the result is like " 2020.01.02 03:04 ".
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(" yyyy.MM.dd HH:mm ");
        return sdf.format(date);
    }

    /**
     * 执行数据刷新
     */
    private void refreshData(boolean isLogin) {
        // The dialog is closed in both callbacks. defRoomReady is cleared first on success, so
        // rebuildFragments sets it again only when a default room exists, and the value posted
        // with 10003 reflects the data just loaded.
        LoadingDialog.show(this);
        ZghlMClient.getInstance().freshMainData(new ZghlStateListener() {
            @Override
            public void onSuccess(int code, String msg) {
                LoadingDialog.dismissInstance();
                defRoomReady = false;
                ZgMqttServer.getInstance().freshTopic();
                // Project UIDs are parsed as a list of strings from the client's latest data,
                // after freshTopic has been called on the MQTT server.
                projectUids = NetDataFormat.
                        getDataByTArray(ZghlMClient.getInstance().getProjectUIDs(), String.class);
                //==>这里是将不同状态的Fragment分别初始化好
                rebuildFragments();
                // 仅当设置了提示标记时才提示结果
                if (refreshRequested) {
                    refreshRequested = false;
                    showToast(getStringByID(R.string.data_fresh_ok));
                    EventBus.getDefault().post(new EventBusBean<Boolean>(0, 10003, defRoomReady));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // The tabs are rebuilt even on failure, using whatever data the client still
                // holds, so the screen never keeps fragments from before the call.
                LoadingDialog.dismissInstance();
                // 失败时同样重建界面
                rebuildFragments();
                // 仅当设置了提示标记时才提示错误
                if (refreshRequested) {
                    refreshRequested = false;
                    showToast(msg);
                    defRoomReady = false;
                    EventBus.getDefault().post(new EventBusBean<Boolean>(0, 10003, defRoomReady));
                }
            }
        });
    }

    /**
     * Removing the pending task before posting makes this a debounce: each call pushes the 11015
     * event back by REFRESH_INTERVAL_MS.
     */
    private void postDelayedRefresh() {
        handler.removeCallbacks(freshDataTask);
        handler.postDelayed(freshDataTask, REFRESH_INTERVAL_MS);
    }

    /**
     * 返回刷新数据节流的允许状态
     *
     * @return true：允许触发，更新时间窗口；false：节流中
     */
    private boolean allowRefresh() {
        // The comparison is strict and lastPromptTime starts at 0, so the first call always
        // passes. With the 2000 ms interval, a call 1500 ms or exactly 2000 ms after the last
        // allowed one returns false, and a call at 2001 ms returns true and starts a new window.
        long now = System.currentTimeMillis();
        if (now - lastPromptTime > REFRESH_INTERVAL_MS) {
            lastPromptTime = now;
            return true;
        }
        return false;
    }

    /**
     * time is in seconds; it is multiplied by 1000 for formatTime. The dialog text is hint1, the
     * formatted time, hint2, the phone number padded with spaces, then hint3, with the time and
     * phone set in a dark color.
     */
    private void showLogoutDialog(long time, String phone) {

        SpannableStringBuilder builder = new SpanUtils().
                append(getResources().getString(R.string.logout_msg_hint1)).
                append(formatTime(time * 1000)).
                setForegroundColor(Color.parseColor("#333333")).append(getResources().getString(R.string.logout_msg_hint2)).
                append(" " + phone + " ").setForegroundColor(Color.parseColor("#333333")).
                append(getResources().getString(R.string.logout_msg_hint3)).create();

        final MessageDialog dialog = new MessageDialog(this);
        dialog.setListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                // Tapping the button posts 10001, which runs the same logout steps as
                // onEventMainThread; the session is not ended until the user taps.
                EventBus.getDefault().post(new EventBusBean<String>(0, 10001, ""));
            }
        });

        dialog.setContent(getStringByID(R.string.logout_title), builder, getStringByID(R.string.msg_i_know));
    }

    /**
     * Needs radioGroup from initView. The listener is attached before the first refresh, and the
     * refresh callbacks rebuild the tabs.
     */
    @Override
    public void initData() {
        radioGroup.setOnCheckedChangeListener(this);
        refreshData(initialFresh);
        // 设置 MQTT 监听
        ZghlMClient.getInstance().setMqttListener(mqttListener);

        // The tracker service starts only when AppSettings.ttReady is set; it is started on the
        // application context from UtilsLib.
        if (AppSettings.ttReady) {
            Intent mIntent = new Intent(UtilsLib.getContext(), MiwitrackerService.class);
            UtilsLib.getContext().startService(mIntent);
        }
    }

    @Override
    public void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        stateView = findViewById(R.id.view_state);
        redDot = (ImageView) findViewById(R.id.red_dot);
    }

    /**
     * The id given to each button is its index in fragments, which onCheckedChanged and the id
     * check in onCheckedChanged depend on.
     */
    protected void addRadioButton(boolean isChecked, int id, RadioGroup.LayoutParams layoutParams, RadioButton rb) {
        rb.setChecked(isChecked);
        rb.setId(id);
        radioGroup.addView(rb, layoutParams);
    }

    /**
     * @param id        顺序编号
     * @param isRefresh 是否刷新
     * 改变界面点击的标记
     */
    protected void changeFragments(int id, boolean isRefresh) {
        // 防止重复切换
        if (switchingFragment) {
            LogUtil.d(TAG, "正在切换Fragment，忽略重复调用: " + id);
            return;
        }
        // The log line prints the fragment list size.
        LogUtil.d(TAG, "changeFragments " + id + " > tagID=" + (fragments != null ? fragments.size() : "null"));

        // 防止重复切换到同一个Fragment
        if (currentFragmentId == id) {
            LogUtil.d(TAG, "相同ID，无需切换: " + id);
            return;
        }

        // An index outside the list, or a null list, leaves the screen and currentFragmentId
        // unchanged.
        if (id < 0 || fragments == null || id >= fragments.size()) {
            LogUtil.e(TAG, "索引越界: id=" + id + ", mFragmentList 大小=" + (fragments != null ? fragments.size() : "null"));
            return;
        }

        // One transaction hides every other visible fragment that the manager holds and then shows
        // or adds the target under tag "fragment_" plus its index. Because tags follow indices,
        // rebuildFragments must fully remove old fragments first, or the lookup would find the old
        // instance instead of the new one.
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            // 使用null检查和状态检查，避免访问问题
            if (f != null && f.isAdded() && f.isVisible()) {
                // 检查Fragment是否在FragmentManager中，避免状态不一致
                if (fm.getFragments().contains(f) && i != id) {
                    transaction.hide(f);
                }
            }
        }

        Fragment targetFragment = fragments.get(id);
        if (targetFragment != null) {
            // 使用固定标签，避免重复添加
            String tag = "fragment_" + id;
            Fragment existingFragment = fm.findFragmentByTag(tag);
            if (existingFragment != null && existingFragment.isAdded()) {
                // Fragment已存在，直接显示
                transaction.show(existingFragment);
                LogUtil.d(TAG, "show existing fragment by tag: " + id);

                // 如果是KeyFragment，刷新数据
                if (id == 0 && existingFragment instanceof KeyFragment) {
                    // 检查Fragment视图是否已创建，避免视图为null的问题
                    View fragmentView = existingFragment.getView();
                    if (fragmentView != null) {
                        // 延迟刷新，确保Fragment完全显示
                        fragmentView.post(() -> {
                            if (existingFragment instanceof KeyFragment && existingFragment.getView() != null) {
                                ((KeyFragment) existingFragment).refreshData();
                                LogUtil.d(TAG, "延迟刷新 KeyFragment 数据");
                            }
                        });
                    } else {
                        LogUtil.d(TAG, "KeyFragment 视图为 null，跳过刷新");
                    }
                }
            } else {
                // Fragment不存在或已被移除，重新添加
                transaction.add(R.id.framelayout, targetFragment, tag);
                LogUtil.d(TAG, "add new fragment: " + id);
            }
        }

        // 使用commitAllowingStateLoss，避免状态丢失异常
        try {
            // currentFragmentId changes only after a commit that did not throw, so a failed switch
            // leaves the old id until the retry posted below commits.
            transaction.commitAllowingStateLoss();
            // 更新当前Fragment ID
            currentFragmentId = id;
            LogUtil.d(TAG, "Fragment切换成功: " + id);
        } catch (Exception e) {
            LogUtil.e(TAG, "切换 Fragment 时发生异常: " + e.getMessage());
            // 使用Handler延迟重试，避免在onSaveInstanceState期间重试
            new Handler().post(() -> {
                // 重试：使用不同的FragmentTransaction
                FragmentTransaction retryTransaction = fm.beginTransaction();
                Fragment retryFragment = fragments.get(id);
                if (retryFragment != null) {
                    if (retryFragment.isAdded()) {
                        retryTransaction.show(retryFragment);
                    } else {
                        String retryTag = "fragment_retry_" + id;
                        retryTransaction.add(R.id.framelayout, retryFragment, retryTag);
                    }
                }
                retryTransaction.commitAllowingStateLoss();
                currentFragmentId = id;
            });

        }
    }

    protected RadioButton createRadioButton(int viewWidth, String text, int drawableTop) {
        // Each button is inflated from the rbtn_main layout, given the width computed by
        // initRadioGroup, and shows its icon above the text.
        RadioButton rb = (RadioButton) View.inflate(HomeActivity.this, R.layout.rbtn_main, null);
        rb.setText(text);
        rb.setWidth(viewWidth);
        rb.setCompoundDrawablesWithIntrinsicBounds(0, drawableTop, 0, 0);
        return rb;
    }

    /**
     * 权限之后的操作
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results from the permission screens: 101 opens the QR scanner if the camera is
        // allowed, 102 writes contacts, 106 only reports the storage permission.
        switch (requestCode) {
            case 101:// 相机权限
                if (PermissionUtils.isGrantedActivity(this, Manifest.permission.CAMERA)) {
                    startAct(QRCodeActivity.class);
                } else {
                    ToastUtil.show(getStringByID(R.string.permission_dialog_hint_qr), 1);
                }
                break;
            case 102:
                // 判断权限 并且添加联系人 并且完成
                if (PermissionUtils.isGrantedActivity(this, Manifest.permission.WRITE_CONTACTS)
                        &&
                        PermissionUtils.isGrantedActivity(this, Manifest.permission.READ_CONTACTS)) {

                    // Each entry in localPhones becomes a device contact. If the list is empty,
                    // nothing is written but the success toast is still shown.
                    for (int i = 0; i < localPhones.size(); i++) {
                        ContactUtils.addContact(this, localPhones.get(i).getName(), localPhones.get(i).getPhone());
                    }

                    ToastUtil.show(getStringByID(R.string.localphone_update_ok));
                } else {
                    ToastUtil.show(getStringByID(R.string.permission_ondenied_cant_do_next));
                }

                break;
            case 106:
                if (PermissionUtils.isGrantedActivity(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToastUtil.show(getStringByID(R.string.permission_storage_ongranted_click_to_update));
                } else {
                    ToastUtil.show(getStringByID(R.string.permission_ondenied_cant_do_next));
                }
                break;
        }
    }

    /**
     * 处理RadioGroup切换监听
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int keyId) {

        // Handles a tap on a bottom tab.
        LogUtil.d(TAG, "onCheckedChanged processing: " + keyId);

        // 防止Fragment切换过程中的重复调用
        if (switchingFragment) {
            LogUtil.d(TAG, "Fragment正在切换中，忽略onCheckedChanged事件: " + keyId);
            return;
        }

        // Because ids equal indices, keyId + 1 == count matches the last button, which is always
        // "mine". Tapping it saves "N", and rebuildFragments then stops showing the red dot again.
        int count = group.getChildCount();
        if (keyId + 1 == count && redDot.getVisibility() == View.VISIBLE) {
            SharedPreferences read = PreferenceManager.getDefaultSharedPreferences(this);
            //存入是否已经点击，避免重复保存
            read.edit().putString("isshow_reddot", "N").commit();
            redDot.setVisibility(View.GONE);
        }
        //keyId默认索引是从0开始，虽然下面包含了多个fragment，但是绑定的却只有此处的几个点击事件，你改变的都是这个几个点击事件按钮
        for (int i = 0; i < count; i++) {
            // Uses the index of the checked child rather than keyId, though the two match because
            // initRadioGroup assigns ids in order.
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (rb.isChecked()) {
                LogUtil.d(TAG, "onCheckedChanged changeFragments: " + i);
                changeFragments(i, false);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setRootView.
        unregisterReceiver(networkReceiver);
    }

    /**
     * 处理 EventBus 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean info) {
        // 1006 with a JSON object shows the logout dialog and returns. Any other 1006 shows the
        // expired toast and falls through into the 10001 steps, logging out at once.
        switch (info.getCode()) {
            case 10004:
                showToast((String) info.getData());
                break;
            case 1006:
                // Only data that begins with "{" and ends with "}" is parsed as a LogoutMsg.
                if (info.getData() != null && ((String) info.getData()).startsWith("{") && ((String) info.getData()).endsWith("}")) {
                    //说明是带有值的消息，需要弹出对话框提示
                    LogoutMsg mMsg = NetDataFormat.getDataByT(LogoutMsg.class, (String) info.getData());
                    showLogoutDialog(mMsg.getClient_last_login(), mMsg.getClient_mobile());
                    return;
                } else {
                    showToast(getStringByID(R.string.login_expired));
                }
            // Logout order: MQTT service and server stop, the client logs out, preferences are
            // wiped except a few keys, then the login screen opens and this activity finishes.
            case 10001:
                // 正式开始退出登录
                MQTTServiceManager.getInstance().stopService();
                ZgMqttServer.getInstance().stopMqtt();

                ZghlMClient.getInstance().logout();
                //跳转到登录界面
                String local = (String) SpUtil.get("sp_local_phone_time", "");
                String def_city = (String) SpUtil.get("def_city", "");
                // The local phone time and default city are read before the clear, so they can be
                // written back after it.
                SpUtil.clear();

                // 然后不能把版本号清除
                SpUtil.put("sp_version_code", DensityUtil.getVersionCode());
                SpUtil.put("sp_local_phone_time", local);
                SpUtil.put("user_privacy_state", true);
                SpUtil.put("def_city", def_city);
                goToLogin();
                finish();
                break;
            case 10002:
                // Same as the "fresh" MQTT topic: a refresh that reports its result.
                refreshRequested = true; // 设置标记，用于结果回调提示
                refreshData(false);
                break;
            case 10015:
                openWebPage((String) info.getData());
                break;
            case 10014:
                startAct(CountryCodeActivity.class);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing this activity; any
        // other key returns false and is not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HomeActivity.this.moveTaskToBack(true);
            return true;
        }

        return false;
    }

    protected void onReady() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are set up on each resume, and the MQTT service is restarted when its running flag
        // is off.
        ZgUIApplication.initAds(getApplication());
        // 这里判断是否被清除了
        if(!MQTTService.running){
            MQTTServiceManager.getInstance().startService();
        }

        OpenApiClient.freshAdVip();
        // allowRefresh limits this post to once per 2000 ms window, so quick pause and resume
        // cycles do not send repeated 11015 events.
        if (!allowRefresh()) {
            return;
        }
        // 节流后发送刷新数据事件
        EventBus.getDefault().post(new EventBusBean<String>(0, 11015, ""));
    }

    /**
     * 重建 Fragment 列表和底部导航
     */
    public void rebuildFragments() {
        // 有人脸数据时通知刷新人脸
        if(ZghlMClient.getInstance().getFaceNum() > 0){
            // Posts 15004 when the client reports at least one face record.
            EventBus.getDefault().post(new EventBusBean<String>(0, 15004, ""));
        }

        // 创建Fragment前，先移除所有现有的Fragment避免冲突
        FragmentManager fm = getSupportFragmentManager();
        // Only fragments that are added and known to the manager are removed; the others are just
        // dropped with the list clear below.
        FragmentTransaction transaction = fm.beginTransaction();
        
        // 移除所有现有的Fragment
        for (Fragment f : fragments) {
            if (f != null && f.isAdded() && fm.getFragments().contains(f)) {
                transaction.remove(f);
            }
        }
        // 使用commitAllowingStateLoss，避免onSaveInstanceState异常
        transaction.commitAllowingStateLoss();
        // Forces the removal to finish now, before the new fragments are added under the same
        // "fragment_" tags, so changeFragments cannot find an old one by tag.
        fm.executePendingTransactions();
        
        // 清空列表,这一步很重要，否则会出现重叠
        fragments.clear();
        // The new tabs have no current one yet, so changeFragments(0) below adds the new key tab.
        currentFragmentId = -1;
        // Without a default room the tabs are apply-key and mine (two); with one they are key,
        // service and mine (three). initRadioGroup uses the same hasDefRoom check, so buttons and
        // fragments line up by index.
        if (!ZghlMClient.getInstance().hasDefRoom()) {
            // 当前没有默认房间
            fragments.add(ApplyKeyFragment.newInstance());
        } else {
            // 按位置重新添加
            fragments.add(0, KeyFragment.newInstance());
            fragments.add(ServiceFragment.newInstance());

            SharedPreferences read = PreferenceManager.getDefaultSharedPreferences(this);
            //从本地获取数据，看看是否已经点击，存入是否已经点击的标识
            String isshow = read.getString("isshow_reddot", "Y");
            // The dot is shown only if the saved flag is still "Y" (the default) and the coupon
            // count is above zero; this method never hides it.
            if (TextUtils.equals("Y", isshow) && ZghlMClient.getInstance().getCouponCount() > 0) {
                //红点没有点过
                redDot.setVisibility(View.VISIBLE);
            }
            // Read by refreshData's success callback and sent with event 10003.
            defRoomReady = true;
        }

        // selectedIndex不为0时重置当前Fragment ID
        if (selectedIndex != 0) {
            // 重置当前Fragment ID，确保重新初始化正确的Fragment
            currentFragmentId = -1;
        }
        selectedIndex=0;

        // Mine is always last, which is what the last-button check in onCheckedChanged expects.
        fragments.add(MineFragment.newInstance());
        // 根据数量构建RadioGroup
        initRadioGroup(fragments.size());
    }

    /**
     * 根据数量构建RadioGroup
     *
     * @param count Fragment 数量
     */

    protected void initRadioGroup(int count) {
        LogUtil.d(TAG, "initRadioGroup size=" + count);
        // 先重置监听
        radioGroup.setOnCheckedChangeListener(null);

        // The listener is detached while the buttons are removed and re-added, so checking the
        // first button fires no onCheckedChanged; the switch is made once, explicitly, at the end.
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
        // 先移除对应的View
        radioGroup.removeAllViews();

        // 计算出每个rbtn的宽度：(屏幕宽度 - 100) / 组件个数
        int rbtnWidth = (getResources().getDisplayMetrics().widthPixels - 100) / count;
        int index = 0;

        // Width example: on a 1080 px screen with three tabs, (1080 - 100) / 3 = 326 px, the
        // remainder lost to integer division. The first button is labeled key and checked, and
        // index 0 holds either KeyFragment or ApplyKeyFragment.
        addRadioButton(true, index, layoutParams, createRadioButton(rbtnWidth, getStringByID(R.string.key), R.drawable.main_btn_key));
        index++;
        // The service button, and the increase to index, exist only with a default room, so mine
        // gets id 2 with one and id 1 without.
        if (ZghlMClient.getInstance().hasDefRoom()) {
            addRadioButton(false, index, layoutParams, createRadioButton(rbtnWidth, getStringByID(R.string.service_name), R.drawable.main_btn_service));
            index++;
        }
        addRadioButton(false, index, layoutParams, createRadioButton(rbtnWidth, getStringByID(R.string.mine), R.drawable.main_btn_mine));

        LogUtil.d(TAG, "changeFragments 0 >index=" + (index + 1));
        // The listener is attached again before changeFragments(0), and rebuildFragments has set
        // currentFragmentId to -1, so the switch to index 0 is not skipped as a repeat.
        radioGroup.setOnCheckedChangeListener(this);
        // 切换到第一个Fragment
        changeFragments(0, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer code) {
        switch (code) {
            case 10013:
                // 设置推送别名
                Context mContext = UtilsLib.getContext();
                // The push alias is the current user's phone number from ZghlMClient.
                PushRegistrar.setAlias(mContext, ZghlMClient.getInstance().getUserPhone());
                break;
            default:
                break;
        }
    }

    @Override
    public void setRootView() {
        // Sets the layout, then registers the connectivity receiver that onDestroy unregisters.
        setContentView(R.layout.activity_home);
        //注册网络状态的监听广播
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册广播接收者
        networkReceiver = new NetWorkReceiver();
        registerReceiver(networkReceiver, intFilter);
    }

    /**
     * 打开网页
     */
    public void openWebPage(String url) {
        // Passes the URL to ThirdWebActivity under the key "url"; reached through event 10015.
        startAct(ThirdWebActivity.class, "url", url);
    }

    /**
     * 跳转到登陆界面
     */
    public void goToLogin() {
        startAct(LoginActivity.class);
    }


    private void updateConnectionState(boolean isConnected) {
    }

    @Override
    public boolean hasEventBus() {
        // Tells the base class to register this activity with EventBus, which the two
        // onEventMainThread subscribers need.
        return true;
    }
}
