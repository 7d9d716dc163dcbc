/*
 * Hosts a device hardware test menu: it builds a fixed list of test names, shows them as a
 * four-column grid of buttons, and launches the matching test activity when one is tapped, first
 * asking for camera, audio, location or Bluetooth permission where that test needs it. Every
 * launch goes through startAct, which records a time and a return flag that onResume later reads
 * to decide whether to open a full-screen ad. Each onResume may also attach an ad fragment, copies
 * a bundled video to app storage if it is absent, and fetches a remote task list. Those tasks are
 * merged with notices and rotated through a single banner every five seconds until onPause stops
 * the rotation.
 */
package com.syrator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrator.bean.TestResultBean;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.util.TaskExecutor;
import com.fenlanor.mclient.util.ToastHelper;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.R;
import com.fenlanor.openui.ZgUIApplication;
import com.fenlanor.openui.beans.NoticeItem;
import com.fenlanor.openui.beans.TaokeBean;
import com.fenlanor.openui.ui.main.ADFragment;
import com.fenlanor.openui.ui.main.ADFullActivity;
import com.fenlanor.openui.ui.main.ADRewardActivity;
import com.fenlanor.openui.ui.mine.FeedbackActivity;
import com.fenlanor.openui.ui.mine.UserAgreementActivity;
import com.fenlanor.openui.ui.mine.UserPrivacyActivity;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.SpUtil;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.wxapi.OpenApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so the fixed buttons and text links registered in initViews all
 * route to the single onClick at the end, which switches on the view id.
 */
public class TestMainActivity extends BaseTestActivity implements View.OnClickListener {

    private static final String TAG = "TestMain";
    private TextView mTextTitle;
    private TextView mTextHint;
    private TextView mTextfeedback;
    private TextView mTextUserAgreement;//用户协议
    private TextView mTextUserPrivacy;//用戶隐私政策
    private RecyclerView lv_test_list;
    private Button btn_aging_test;
    private Button btn_auto_test;
    private Button btn_single_step_test;
    private ImageView mImgAdstask;

    private ImageView mImgQr;
    /**
     * Test names in display order; setupTestData fills it once and builds mTestResults from it
     * one-to-one, so both lists share the same indices.
     */
    private ArrayList<String> mTestNames = new ArrayList<>();
    /**
     * Backing list for the grid; the adapter stores this same list reference rather than a copy of
     * it.
     */
    private ArrayList<TestResultBean> mTestResults = new ArrayList<>();

    // 添加标志来跟踪是否从测试Activity返回
    private boolean isFromTestActivity = false;
    /**
     * Stays 0 until the first startAct, so a return flagged before any startAct gives a time
     * difference equal to the current epoch millis, far above the 2000 ms threshold.
     */
    private long lastTestEnterTime = 0;//记录进入测试页面的时间

    /**
     * Unread notices go to the front of mCombinedList; the banner renders only TaokeBean entries,
     * so a notice at the head hides the banner for that cycle.
     */
    private List<NoticeItem> noticeUnReadList = new ArrayList<>();


    private LinearLayout mLayoutNoticeAll;
    private LinearLayout mLayoutNoticeDetail;
    private TextView mTvNoticeTitle;
    private TextView mTvNoticeMsg;

    /**
     * Mixed list of notices and TaokeBean tasks feeding the banner; its head element is the one
     * shown, and the rotation runnable reorders it in place.
     */
    private List<Object> mCombinedList = new ArrayList<>();
    /**
     * Built during construction on the main thread, so the rotation callbacks posted to it run on
     * the UI thread and may touch views.
     */
    private Handler mRotationHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_main);
        // Order matters: views must be found before setupAdapter attaches to lv_test_list, and
        // setupTestData must fill mTestResults before the adapter is created so the first layout
        // has every item.
        initViews();
        setupTestData();
        setupAdapter();
        // LSSpUtil2 is initialised with the application context and then cleared, so whatever it
        // held is dropped each time this activity is created.
        LSSpUtil2.init(this.getApplicationContext());
        LSSpUtil2.clearAll(); // 清除所有保存的数据

        // 初始化标志
        isFromTestActivity = false;

    }

    private void initViews() {
        mImgAdstask = findViewById(R.id.iv_adstask);
        lv_test_list = findViewById(R.id.lv_test_list);
        btn_auto_test = findViewById(R.id.btn_auto_test);
        btn_single_step_test = findViewById(R.id.btn_single_step_test);
        btn_aging_test = findViewById(R.id.btn_aging_test);
        mTextHint = findViewById(R.id.text_hint);
        mTextTitle = findViewById(R.id.text_title);
        mTextfeedback = findViewById(R.id.text_feedback);
        mTextUserAgreement = findViewById(R.id.text_user_agreement);
        mTextUserPrivacy = findViewById(R.id.text_user_privacy);
        mLayoutNoticeAll = findViewById(R.id.layout_notice_all);
        mLayoutNoticeDetail = findViewById(R.id.layout_notice_detail);
        mTvNoticeTitle = findViewById(R.id.tv_notice_title);
        mTvNoticeMsg = findViewById(R.id.tv_notice_msg);

        // Title is brand and model joined by a space, e.g. BRAND "acme" and MODEL "X1" display
        // "acme X1".
        mTextTitle.setText(getPhoneBrandAndModel());
        findViewById(R.id.text_back_t).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTextUserAgreement.setOnClickListener(this);
        mTextUserPrivacy.setOnClickListener(this);
        btn_auto_test.setOnClickListener(this);
        btn_single_step_test.setOnClickListener(this);
        btn_aging_test.setOnClickListener(this);
        mTextTitle.setOnClickListener(this);
        mImgAdstask.setOnClickListener(this);
        mTextfeedback.setOnClickListener(this);

        // For the xzcheck account the agreement, privacy and feedback links are hidden; their
        // listeners stay registered but cannot be tapped while GONE.
        if (AppSettings.accountName.equals("xzcheck")) {
            mTextUserAgreement.setVisibility(View.GONE);
            mTextUserPrivacy.setVisibility(View.GONE);
            mTextfeedback.setVisibility(View.GONE);

        }
    }

    /**
     * 获取手机品牌和型号
     */
    private String getPhoneBrandAndModel() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * Both account branches add the same 14 names in a different order: xzcheck starts with 屏幕 and
     * 触摸, the others start with the network tests.
     */
    private void setupTestData() {
        if (AppSettings.accountName.equals("xzcheck")) {
            mTestNames.add("屏幕");
            mTestNames.add("触摸");
            mTestNames.add("喇叭");
            mTestNames.add("麦克风");
            mTestNames.add("摄像头");
            mTestNames.add("刷卡");
            mTestNames.add("电池");
            mTestNames.add("蓝牙");
            mTestNames.add("WIFI");
            mTestNames.add("SIM卡");
            mTestNames.add("4G/5G");
            mTestNames.add("GPS");
            mTestNames.add("振动器");
            mTestNames.add("老化测试");
        } else {
            mTestNames.add("WIFI");
            mTestNames.add("SIM卡");
            mTestNames.add("4G/5G");
            mTestNames.add("GPS");
            mTestNames.add("屏幕");
            mTestNames.add("触摸");
            mTestNames.add("喇叭");
            mTestNames.add("麦克风");
            mTestNames.add("摄像头");
            mTestNames.add("刷卡");
            mTestNames.add("电池");
            mTestNames.add("蓝牙");
            mTestNames.add("振动器");
            mTestNames.add("老化测试");
        }
        // Each bean starts at count 0 with an empty result and is appended in the same order as
        // its name.
        for (String name : mTestNames) {
            TestResultBean bean = new TestResultBean();
            bean.setCount(0);
            bean.setResult("");
            bean.setName(name);
            mTestResults.add(bean);
        }
    }

    private void setupAdapter() {
          // Four columns, so the 14 items lay out as three full rows of four plus a last row of
          // two.
          lv_test_list.setLayoutManager(new GridLayoutManager(this, 4));
          lv_test_list.setAdapter(new TestResultAdapter(mTestResults));
    }

    /**
     * Runs after a task fetch succeeds; rebuilds the combined list and shows its head only when
     * there is something to show, otherwise the banner keeps its previous visibility.
     */
    private void combineData() {
        // 先合并数据
        combineNoticeAndTask();
        // 如果有数据，才启动轮播
        if (!mCombinedList.isEmpty()) {
            setNotice(true);
        }
    }

    private void combineNoticeAndTask() {

        // Cleared first so repeated fetches replace rather than append; the order is unread
        // notices, then mData_third, then mData_taoke, and the rotation keeps that cyclic order.
        mCombinedList.clear();

        // 添加未读消息
        if (!noticeUnReadList.isEmpty()) {
            mCombinedList.addAll(noticeUnReadList);
        }

        // 添加采集任务
        if (mData_third != null && !mData_third.isEmpty()) {
            mCombinedList.addAll(mData_third);
        }

        if (mData_taoke != null && !mData_taoke.isEmpty()) {
            mCombinedList.addAll(mData_taoke);
        }

    }

    public List<TaokeBean> mData_third = new ArrayList<>();

    public List<TaokeBean> mData_taoke = new ArrayList<>();

    /**
     * Renders only the head item. A TaokeBean fills title and description and makes the detail row
     * open that task; any other type, or an empty list, hides the notice area. The listener is
     * replaced on each call, so it targets the task currently shown.
     */
    private void setNotice(boolean isInitial) {
        if (!mCombinedList.isEmpty()) {
            Object item = mCombinedList.get(0);  // 获取第一个数据项

            // 处理不同类型的数据
            if (item instanceof TaokeBean) {
                TaokeBean task = (TaokeBean) item;
                mTvNoticeTitle.setText(task.getTitle());
                mTvNoticeMsg.setText(task.getDescription());
                mLayoutNoticeDetail.setOnClickListener(v -> toTaskDetail(task));
                mLayoutNoticeAll.setVisibility(View.VISIBLE);
            } else {
                mLayoutNoticeAll.setVisibility(View.GONE);
            }
        } else {
            mLayoutNoticeAll.setVisibility(View.GONE);  // 没有数据时隐藏
        }
    }

    /**
     * Creates the ad fragment by class name through reflection and places it in fragment_container
     * under AD_FRAGMENT_TAG; replace means repeated resumes swap in a fresh instance instead of
     * stacking copies.
     */
    private void loadAdFragment() {
        try {
            // 动态加载 ADFragment 类
            Class<?> fragmentClass = Class.forName("com.fenlanor.openui.ui.main.ADFragment");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment adFragment = (Fragment) fragmentClass.newInstance();
            int fragmentContainerId = R.id.fragment_container;
            if (findViewById(fragmentContainerId) != null) {
                // Container 存在，正常加载
                transaction.replace(fragmentContainerId, adFragment, "AD_FRAGMENT_TAG");
                // commitAllowingStateLoss permits committing even after the activity state was
                // saved, accepting that the change may be lost on restore; the commit itself
                // executes asynchronously.
                transaction.commitAllowingStateLoss();
                // Posted to the main looper so the tag lookup runs after the pending transaction
                // has executed; looking up immediately would find no fragment and
                // setAdVisibility(GONE) would be skipped.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Fragment fragment = fragmentManager.findFragmentByTag("AD_FRAGMENT_TAG");
                    if (fragment instanceof ADFragment) {
                        ((ADFragment) fragment).setAdVisibility(View.GONE);
                    }
                });
            } else {
                LogUtil.e(TAG, "未找到fragment_container，将使用备用方法");
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            // Only the three reflective failures are caught here; any other exception from the
            // transaction propagates to onResume.
            LogUtil.e(TAG, "ADFragment 类未找到: " + e.getMessage());
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Ads are initialised on every resume, before the ad decisions below.
        ZgUIApplication.initAds(getApplication());

        // 处理从测试页面返回的情况
        if (isFromTestActivity) {

            // Example: lastTestEnterTime 100000 and a resume at 105000 give timeDiff 5000, above
            // 2000, so showFullAdIfNeeded runs; a resume at 101500 skips it. The flag is cleared
            // either way, so only one resume per launch is judged.
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - lastTestEnterTime;

            // 只要时间差大于2秒就认为是从测试页面返回
            if (timeDiff > 2000) {  // 2秒 = 2000毫秒
                LogUtil.d(TAG, "从测试页面返回，时间差: " + timeDiff + "ms，显示全屏广告");
                showFullAdIfNeeded();
            } else {
                LogUtil.d(TAG, "首次启动或时间太短，不显示广告，时间差: " + timeDiff + "ms");
            }

            isFromTestActivity = false;  // 重置标志
        }

        // adsExpired 是否过期
        long expiresTime = (long) SpUtil.get("wx_advip_expires", 0L);
        boolean isExpires = expiresTime <= System.currentTimeMillis();

        // 只有当 pushReady 为 true 且已过期时才添加广告 Fragment
        if (AppSettings.pushReady && isExpires) {
            loadAdFragment();
        }

        // 检查视频
        File file = new File(getExternalFilesDir("video"), "aging_tests_video.mp4");
        // Checked on the main thread so the background task is skipped entirely once the video is
        // in place.
        if (!file.exists()) {
                  TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The checks are repeated on the worker thread because a copy queued by an
                    // earlier resume may have finished since; the directory is created first so
                    // copyToSDCard has a destination.
                    String destPath = getExternalFilesDir("video").getAbsolutePath() + "/";
                    String desVideoPath = destPath + "aging_tests_video.mp4";
                    File desVideoFile = new File(desVideoPath);
                    File desVideoDir = new File(destPath);
                    LogUtil.e(TAG, "准备创建目录：" + destPath + ", exists: " + desVideoDir.exists());
                    if (!desVideoDir.exists()) {
                        boolean result = desVideoDir.mkdirs();
                        LogUtil.e(TAG, "创建目录结果：" + result + ", exists: " + desVideoDir.exists());
                    }
                    if (!desVideoFile.exists()) {
                        copyToSDCard(TestMainActivity.this, "aging_tests_video.mp4", destPath);
                    } else {
                        LogUtil.d(TAG, "aging_tests_video已经存在");
                    }
                }
            });
        }

          // Runs on every resume with null ids; results arrive through the listener and reach the
          // banner via combineData.
          getTaoke(null, null);


        // First rotation fires 5 seconds after resume; onPause removes the callback so it does not
        // run while the activity is paused.
        mRotationHandler.postDelayed(mRotationRunnable, 5000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止轮播
        mRotationHandler.removeCallbacks(mRotationRunnable);
    }


    /**
     * Every 5 seconds moves the head of mCombinedList to the tail and redraws, e.g. [A, B, C]
     * becomes [B, C, A] and B is shown. It reposts itself even when the list is empty, so the
     * cycle continues until onPause removes it.
     */
    private Runnable mRotationRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mCombinedList.isEmpty()) {
                // 将列表的第一个元素移到末尾
                Object firstTask = mCombinedList.remove(0);
                mCombinedList.add(firstTask);
                setNotice(false);
            }
            // 每5秒执行一次
            mRotationHandler.postDelayed(this, 5000);
        }
    };

    /**
     * Binds each TestResultBean to one button from item_test_item; taps are forwarded to
     * onClickItem with the test name.
     */
    private class TestResultAdapter extends RecyclerView.Adapter<TestResultAdapter.ViewHolder> {
        private ArrayList<TestResultBean> mData;

        TestResultAdapter(ArrayList<TestResultBean> data) {
            mData = data;
        }

        // 按账户设置按钮样式
        private void setButtonStyle(Button button, String testName, int position) {
            // The background depends only on AppSettings.accountName: check gets red, xzcheck
            // blue, anything else the default shape; testName and position do not affect it.
            if ("check".equals(AppSettings.accountName)) {
                // check账户：所有按钮都设为红色
                button.setBackgroundResource(R.drawable.shape_btn_red);

            } else if ("xzcheck".equals(AppSettings.accountName)) {
                // xzcheck账户：所有按钮都设为蓝色
                button.setBackgroundResource(R.drawable.shape_btn_blue);

            } else {
                // 默认账户：所有按钮都设为默认色
                button.setBackgroundResource(R.drawable.shape_dot_3d69f1);

            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            TestResultBean item = mData.get(position);
            holder.mBtnTest.setText(item.getName());

            // 设置按钮背景色
            setButtonStyle(holder.mBtnTest, item.getName(), position);

            holder.mBtnTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at tap time rather than captured at bind time, so a
                    // recycled holder launches the item it currently shows; NO_POSITION, seen
                    // while a holder is being removed or awaiting layout, makes the tap do
                    // nothing.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        TestResultBean item =
                                mData.get(currentPosition);
                        String testName = item.getName();
                        onClickItem(testName);
                    }
                }
            });
        }

        @NonNull
        @Override
        public TestResultAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                int viewType) {
            Context context = parent.getContext();
            // attachToRoot is false because RecyclerView adds the view itself; parent is still
            // passed so the item XML's layout params apply.
            View view = LayoutInflater.from(context).inflate(R.layout.item_test_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            Button mBtnTest;

            ViewHolder(View view) {
                super(view);
                mBtnTest = (Button) view.findViewById(R.id.btn_test);

            }
        }
    }

    /**
     * Two-stage entry: checkTestPermission either confirms the permission or starts an
     * asynchronous request and returns false, and in that case the permission callback launches
     * the test itself, so this method must not launch it again.
     */
    public void onClickItem(String type) {
        // 首先检查权限
        if (!checkTestPermission(type)) {
            // 如果权限不足，do nothing，等待权限回调
            return;
        }

        // 有权限后直接进入测试
        Class<?> targetActivity = getTargetActivity(type); // 根据type获取对应的Activity
        // Null for names with no mapping; every name in mTestNames maps, so this guards only calls
        // with other strings.
        if (targetActivity != null) {
            startAct(targetActivity, true);
        }
    }

    /**
     * 检查测试所需权限
     */
    private boolean checkTestPermission(String type) {
        // Returns true when the test can start now and false after starting a permission request.
        // Camera, microphone and GPS each check one permission; Bluetooth checks a pair chosen by
        // API level. Other names, and checked cases whose permission is already held, return true.
        switch (type) {
            case "摄像头":
                if (!PermissionUtils.isGrantedActivity(this, Manifest.permission.CAMERA)) {
                    ToastHelper.showToastSafely("摄像头测试需要相机权限", Toast.LENGTH_LONG);

                    // On grant the callback resolves the activity again from type and launches it
                    // in single-step mode; on denial it shows the settings dialog instead of
                    // asking again.
                    PermissionManager.getInstance().requestCameraPermission(this, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // 权限获取成功，进入测试
                            Class<?> targetActivity = getTargetActivity(type);
                            if (targetActivity != null) {
                                startAct(targetActivity, true);
                            }
                        }

                        @Override
                        public void onDenied() {
                            LogUtil.d(TAG, "相机权限被拒绝");
                            showPermissionDeniedDialog("相机权限", "摄像头测试需要相机权限，请点击【确定】前往设置页面授权。");
                        }
                    });
                    return false;
                }
                break;

            case "麦克风":
                LogUtil.d(TAG, "检查麦克风权限...");
                if (!PermissionUtils.isGrantedActivity(this, Manifest.permission.RECORD_AUDIO)) {
                    LogUtil.d(TAG, "麦克风权限未授予，开始请求...");
                    ToastHelper.showToastSafely("麦克风测试需要录音权限", Toast.LENGTH_LONG);

                    PermissionManager.getInstance().requestRecordAudioPermission(this, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            LogUtil.d(TAG, "麦克风权限已授予，启动测试");
                            // 权限获取成功，进入测试
                            Class<?> targetActivity = getTargetActivity(type);
                            if (targetActivity != null) {
                                startAct(targetActivity, true);
                            }
                        }

                        @Override
                        public void onDenied() {
                            LogUtil.d(TAG, "录音权限被拒绝");
                            LogUtil.d(TAG, "是否永久拒绝: " + PermissionUtils.isRevokedActivity(TestMainActivity.this, Manifest.permission.RECORD_AUDIO));
                            showPermissionDeniedDialog("录音权限", "麦克风测试需要录音权限，请点击【确定】前往设置页面授权。");
                        }
                    });
                    return false;
                } else {
                    LogUtil.d(TAG, "麦克风权限已授予");
                }
                break;

            case "GPS":
                if (!PermissionUtils.isGrantedActivity(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ToastHelper.showToastSafely("GPS测试需要位置权限", Toast.LENGTH_LONG);

                    PermissionManager.getInstance().requestLocationPermission(this, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // 权限获取成功，进入测试
                            Class<?> targetActivity = getTargetActivity(type);
                            if (targetActivity != null) {
                                startAct(targetActivity, true);
                            }
                        }

                        @Override
                        public void onDenied() {
                            LogUtil.d(TAG, "位置权限被拒绝");
                            showPermissionDeniedDialog("位置权限", "GPS测试需要位置权限，请点击【确定】前往设置页面授权。");
                        }
                    });
                    return false;
                }
                break;

            case "蓝牙":
                boolean hasBluetoothPermission = true;
                // From API 31 (S) Bluetooth access uses the runtime CONNECT and SCAN permissions;
                // older versions use the BLUETOOTH and BLUETOOTH_ADMIN pair. Both permissions of
                // the pair must be held to skip the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Android 12及以上
                    hasBluetoothPermission = PermissionUtils.isGrantedActivity(this, Manifest.permission.BLUETOOTH_CONNECT)
                            && PermissionUtils.isGrantedActivity(this, Manifest.permission.BLUETOOTH_SCAN);
                } else {
                    // Android 12以下
                    hasBluetoothPermission = PermissionUtils.isGrantedActivity(this, Manifest.permission.BLUETOOTH)
                            && PermissionUtils.isGrantedActivity(this, Manifest.permission.BLUETOOTH_ADMIN);
                }

                if (!hasBluetoothPermission) {
                    ToastHelper.showToastSafely(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? "蓝牙测试需要蓝牙权限" : "需要蓝牙权限才能测试", Toast.LENGTH_LONG);

                    // The same request method is used on every API level; only the toast text
                    // differs by version.
                    PermissionManager.getInstance().requestBluetoothConnectPermission(this, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // 权限获取成功，进入测试
                            Class<?> targetActivity = getTargetActivity(type);
                            if (targetActivity != null) {
                                startAct(targetActivity, true);
                            }
                        }

                        @Override
                        public void onDenied() {
                            LogUtil.d(TAG, "蓝牙权限被拒绝");
                            showPermissionDeniedDialog("蓝牙权限", "蓝牙测试需要蓝牙权限，请点击【确定】前往设置页面授权。");
                        }
                    });
                    return false;
                }
                break;

            default:
                // 其他测试项无需权限
                return true;
        }

        return true;
    }

    /**
     * 根据type获取对应的Activity类
     */
    private Class<?> getTargetActivity(String type) {
        // Maps a test name to its activity. Several names, such as 防拆报警 and 网络, are not in
        // mTestNames but still resolve, and the two port names share AutoTestActivity; unmatched
        // names return null.
        switch (type) {
            case "WIFI":
                return WifiTestActivity.class;
            case "GPS":
                return GPSTestActivity.class;
            case "防拆报警":
                return AlarmTestActivity.class;
            case "L+ 口和 high-trigger 口":
            case "Push-in/out 口":
                return AutoTestActivity.class;
            case "网络":
                return AutoTestActivity.class;
            case "4G/5G":
                return Network4G5GTestActivity.class;
            case "电池":
                return BatteryTestActivity.class;
            case "振动器":
                return VibratorTestActivity.class;
            case "喇叭":
                return VoiceTestActivity.class;
            case "摄像头":
                return CameraTestActivity.class;
            case "麦克风":
                return MicTestActivity.class;
            case "刷卡":
                return CardTestActivity.class;
            case "屏幕":
                return ScreenTestActivity.class;
            case "触摸":
                return ScreenTouchTestActivity.class;
            case "蓝牙":
                return BluetoothTestActivity.class;
            case "SIM卡":
                return SimTestActivity.class;
            case "老化测试":
                return AgingTestActivity.class;
            default:
                return null;
        }
    }

    /**
     * All navigation from this screen goes through here, including agreement, privacy, feedback
     * and reward pages, so returning from any of them also counts as a return from a test in
     * onResume. The singleStep extra carries needJump to the started activity.
     */
    public void startAct(Class<?> act, boolean needJump) {
        Intent intent = new Intent(this, act);
        intent.putExtra("singleStep", needJump);
        // 在启动测试Activity之前设置标志
        isFromTestActivity = true;
        lastTestEnterTime = System.currentTimeMillis();  // 记录进入测试页面的时间

        LogUtil.d(TAG, "进入测试页面: " + act.getSimpleName() + ", 时间: " + lastTestEnterTime);
        startActivity(intent);
    }

    // 检查是否需要显示广告
    private void showFullAdIfNeeded() {
        // Same expiry rule as onResume: an absent or past expiry counts as expired.
        boolean adsExpired =
                (long) SpUtil.get("wx_advip_expires", 0L) <= System.currentTimeMillis();

        // Both conditions are needed, pushReady set and the stored expiry passed; otherwise the
        // return passes without an ad.
        if (AppSettings.pushReady && adsExpired) {
            // 显示全屏广告
            LogUtil.d(TAG, "从测试页面返回，显示全屏广告");
            startActivity(new Intent(this, ADFullActivity.class));
        } else {
            LogUtil.d(TAG, "不满足广告显示条件，跳过全屏广告");
        }
    }

    /**
     * Shown after a permission is denied. It cannot be dismissed by tapping outside, so the user
     * must choose confirm, which opens this app's system details page where permissions can be
     * granted, or cancel.
     */
    private void showPermissionDeniedDialog(String permissionName, String message) {
        new AlertDialog.Builder(this)
                .setTitle(permissionName + "提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 只有用户点击确定后才进入设置页面
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package-scheme URI carrying this app's package name tells the
                        // settings screen which app's details to open.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)  // 取消按钮，do nothing
                .setCancelable(false) // 禁止点击外部关闭对话框
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume, so the resume that follows sees the flag.
        // lastTestEnterTime is not updated here, so the time check measures from the latest
        // startAct, or from 0 if there was none.
        super.onActivityResult(requestCode, resultCode, data);
        // 标记从测试Activity返回
        isFromTestActivity = true;
        LogUtil.d(TAG, "onActivityResult 被调用");
    }

    /**
     * 获取接口数据
     */
    private void getTaoke(String userId, String deviceId) {
        // The success payload is parsed as JSON and its value array supplies the tasks; request
        // errors are only logged, leaving the banner data unchanged.
        OpenApiClient.getInstance().getTaoke(new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.e(TAG, "onError: " + code + "  " + msg);
            }

            @Override
            public void onSuccess(int code, String msg) {
                try {
                    JSONObject jsonResponse = JSON.parseObject(msg);
                    JSONArray dataArray = jsonResponse.getJSONArray("value");
                    if (dataArray != null && !dataArray.isEmpty()) {
                        // Existing tasks are cleared only when a non-empty array arrives; an empty
                        // or missing array keeps the previous tasks and shows a toast, and
                        // combineData still runs in both cases.
                        mData_taoke.clear();

                        // Caps by index at five: with 8 entries only indices 0 to 4 are read, and
                        // entries skipped below are not replaced, so fewer than five tasks may
                        // remain.
                        int maxTasks = Math.min(dataArray.size(), 5);

                        for (int i = 0; i < maxTasks; i++) {
                            try {
                                // 获取单个任务对象
                                JSONObject taskObj = dataArray.getJSONObject(i);
                                // Null elements are skipped, still counting toward the index cap.
                                if (taskObj == null) {
                                    continue;
                                }

                                // 创建TaokeBean对象
                                TaokeBean task = new TaokeBean();

                                // 解析基本字段
                                task.setId(taskObj.getString("_id"));
                                // Each field is copied from the JSON key shown; fastjson's
                                // getString returns null for a missing key rather than throwing.
                                task.setOpenId(taskObj.getString("openId"));
                                task.setTitle(taskObj.getString("prizeName"));
                                task.setDescription(taskObj.getString("tuijianliyou"));
                                task.setPrice(taskObj.getString("daoshoujia"));
                                task.setCouponAmount(taskObj.getString("quanmiane"));
                                task.setOrderLink(taskObj.getString("xiadanlianjie"));
                                task.setShareCode(taskObj.getString("fenxiangma"));
                                task.setUpdatetime(taskObj.getDouble("count"));

                                // 验证必要数据
                                if (TextUtils.isEmpty(task.getId()) || TextUtils.isEmpty(task.getTitle())) {
                                    LogUtil.e(TAG, "跳过无效任务:缺少必要字段");
                                    continue;
                                }
                                // Reached only for tasks with both an id and a title; other
                                // missing fields are allowed.
                                mData_taoke.add(task);
                            } catch (Exception e) {
                                // A failure on one element is logged and the loop moves on, so one
                                // malformed entry does not drop the rest.
                                LogUtil.e(TAG, "解析单个任务出错: " + e.getMessage());
                            }
                        }
                    } else {
                        ToastUtil.show("未返回任务数据");
                    }
                    combineData();
                } catch (Exception e) {
                    // Covers malformed top-level JSON or a null parse result; combineData is then
                    // not reached and nothing on screen changes.
                    LogUtil.e(TAG, "JSON解析失败: " + e.getMessage());
                }
            }
        }, userId, deviceId);
    }

    // 跳转到任务详情页
    private void toTaskDetail(TaokeBean task) {
        LogUtil.d(TAG, "toTaskDetail: " + task.toString());
        LogUtil.d(TAG, "orderLink: " + task.getOrderLink());
        LogUtil.d(TAG, "title: " + task.getTitle());

        // Only a non-empty orderLink is opened, handed to whatever app handles ACTION_VIEW for
        // that URI.
        if (!TextUtils.isEmpty(task.getOrderLink())) {
            // 直接打开链接
            try {
                LogUtil.d(TAG, "准备打开链接: " + task.getOrderLink());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(task.getOrderLink()));
                startActivity(intent);
            } catch (Exception e) {
                // Catches failures such as ActivityNotFoundException when no app can open the URI,
                // turning them into a toast instead of a crash.
                LogUtil.e(TAG, "打开链接失败: " + e.getMessage());
                ToastUtil.show("无法打开链接");
            }
        } else {
            LogUtil.d(TAG, "orderLink 为空，无法打开链接");
            ToastUtil.show("暂无购买链接");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id: the aging-test button opens ResultTestActivity with singleStep
        // true, the others pass false, and the title and the ad image both open the reward ad
        // page.
        if (v.getId() == R.id.btn_aging_test) {
            // 跳转到结果测试
            startAct(ResultTestActivity.class, true);
        } else if (v.getId() == R.id.btn_auto_test) {
            // 跳转到触摸测试
            startAct(ScreenTouchTestActivity.class, false);
        } else if (v.getId() == R.id.text_user_agreement) {
            // 跳转到用户协议
            startAct(UserAgreementActivity.class, false);
        } else if (v.getId() == R.id.text_user_privacy) {
            // 跳转到用戶隐私政策
            startAct(UserPrivacyActivity.class, false);
        } else if (v.getId() == R.id.iv_adstask) {
            startAct(ADRewardActivity.class, false);
        } else if (v.getId() == R.id.text_title) {
            startAct(ADRewardActivity.class, false);
        } else if (v.getId() == R.id.text_feedback) {
            // 跳转到反馈
            startAct(FeedbackActivity.class, false);
        }
    }

}
