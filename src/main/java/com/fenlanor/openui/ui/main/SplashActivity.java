/*
 * Runs the launch screen: it decides whether to show a holiday-timed splash ad, then sends the
 * user to the login, test, evaluation or home screen. Without stored privacy consent, onCreate
 * opens the login screen and finishes; with consent, initData either starts the ad chain or calls
 * checkToGo at once. The GDT splash is tried first and falls back to CSJ when there is no fill or
 * its ECPM is low. Ad dismissal, close, click, failure and the end of the countdown all lead to
 * checkToGo. checkToGo runs at most once per three seconds, compares the stored and installed
 * version codes and picks the destination, posting its delays on one shared Handler that onDestroy
 * clears.
 */
package com.fenlanor.openui.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.syrator.PhoneEvaluationActivity;
import com.syrator.TestMainActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.listeners.ADRewardListener;
import com.qq.e.comm.util.AdError;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.util.PrefsStore;
import com.fenlanor.openui.R;
import com.fenlanor.openui.ZgUIApplication;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.SpUtil;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The fields below are shared between the lifecycle callbacks, the SDK listeners and the Runnables
 * posted on handler, all of which touch the views and flags from the main thread.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private final static String logTag = SplashActivity.class.getSimpleName();
    private static final long countdownTickMs = 1000; // 跳转按钮倒计时间隔
    private static final long minCheckInterval = 3000; // checkToGo 重复调用的最小间隔

    private TextView jumpButton; // 跳转按钮
    /**
     * loggedIn is refreshed from "sp_islogin" on each checkToGo run that passes the debounce, and
     * read only by toLoginOrMain.
     */
    private boolean noWelcome = false, mustReLogin = false, loggedIn;
    protected boolean versionUpgraded = false;
    private int currentVersionCode;
    public boolean resumed = false;
    private boolean needStartDemoList = true;
    private boolean privacyAccepted = false; // 用户是否接受隐私权政策

    // 开屏广告相关
    private ViewGroup splashContainer; // 开屏广告容器
    private SplashAD splashAd; // 开屏广告实例
    private ImageView splashHolder; // 默认开屏图
    /**
     * Stays 0 unless the holiday branch of initData sets it to 5000. It is used both as the
     * home-screen delay in toLoginOrMain and as the base of startCountdown.
     */
    private int splashDuration = 0; // 开屏广告展示时长
    private TTAdNative csjAdNative; // 穿山甲广告实例

    private TextView adTextView;
    private Handler handler = new Handler(); // 添加Handler实例
    /**
     * Time of the last checkToGo run that passed the debounce. Starting at 0 lets the first call
     * through.
     */
    private long lastCheckTime = 0;
    private long lastClickTime = 0; // 上次点击跳转按钮的时间

    // 广告加载顺序相关
    /*
     * 加载顺序: 优量汇、穿山甲
     * */
    private Activity activity; // 添加 activity 实例变量

    /**
     * Set once by loadSplashAdsInOrder, so a second trigger (for example from
     * onRequestPermissionsResult) cannot start another GDT request.
     */
    private boolean adSequenceStarted = false; // 广告加载序列是否已开始
    private boolean[] adLoadedFlags = new boolean[3]; // 广告加载状态标记
    private boolean adShown = false; // 广告是否已成功展示

    @Override
    public void initData() {
        if (!privacyAccepted) return; // onCreate has already sent the user to the welcome screen
        adTextView = findViewById(R.id.tv_ad_text);
        jumpButton = findViewById(R.id.sp_jump_btn);
        jumpButton.setOnClickListener(this);
        splashContainer = findViewById(R.id.splash_container);
        splashHolder = findViewById(R.id.splash_holder);
        
        needStartDemoList = getIntent().getBooleanExtra("need_start_demo_list", true);
        // A stored expiry in milliseconds; the holiday ad is only considered once this time is not
        // in the future, and the default 0 always passes.
        long lastAdTime = (long) SpUtil.get("wx_advip_expires", 0L);
        boolean reLogin = (boolean) SpUtil.get("user_privacy_state", false);

        // 检查是否已过保留期
        boolean isStayed = true;
        // isStayed stays true when createdAt is null or empty, so accounts without a creation time
        // are treated like accounts past the retention period.
        String createdAt = ZghlMClient.getInstance().getUserCreatedAt();
        String phone = ZghlMClient.getInstance().getUserPhone();

        if (createdAt != null && !createdAt.isEmpty()) {
            try {
                // createdAt is in seconds, so "1700000000" becomes 1700000000000 ms before
                // RETENTION_MILLIS is added.
                long createdTimestamp = Long.parseLong(createdAt) * 1000; // 秒转毫秒
                long exitDeadline = createdTimestamp + AppSettings.RETENTION_MILLIS; // 保留期限

                // isStayed becomes true only once now reaches the deadline and the phone is not
                // supportPhone; the support number therefore always gets false and never sees the
                // holiday ad.
                if (System.currentTimeMillis() >= exitDeadline && !phone.equals(AppSettings.supportPhone)) { // 当前时间超过保留期
                    isStayed =  true; // 超过保留期
                }else {
                    isStayed =  false; // 未超过保留期
                }
            } catch (NumberFormatException e) {
                LogUtil.e(logTag, "Invalid CreatedAt format: " + createdAt);
                isStayed =  true; // 格式错误默认允许
            }
        }

        // All five gates must pass: the "user_privacy_state" flag, AppSettings.pushReady, the
        // retention check, an expired "wx_advip_expires" time, and API 26+ for java.time.
        if (reLogin && AppSettings.pushReady && isStayed && (lastAdTime <= System.currentTimeMillis()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate currentDate = LocalDate.now(); // 获取当前日期
            
            // 检查所有节假日
            for (Map.Entry<String, LocalDate> entry : getHolidayDates(currentDate.getYear()).entrySet()) {
                LocalDate holidayDate = entry.getValue();
                // Negative for holidays already passed this year. For example, 15 June to 18 June
                // gives 3, and 2 June to 1 June gives -1.
                long daysBetween = currentDate.until(holidayDate, ChronoUnit.DAYS);

                if (daysBetween >= 0) {
                    long lastAdShowTime = (long) SpUtil.get("wx_lasttime", 0L);
                    // 864000000 ms is 10 days (10 × 86400000), measured from the stored
                    // "wx_lasttime".
                    boolean isAdlasttime = System.currentTimeMillis() - lastAdShowTime > 864000000L;
                    LogUtil.d(logTag, currentDate + " " + entry.getKey() + "还有" + daysBetween + "天"+" isAdlasttime="+isAdlasttime+" > "+(System.currentTimeMillis() - lastAdShowTime));
                    // An ad is shown if the last one was over 10 days ago, or unconditionally when
                    // a holiday is 0 to 3 days away. Writing "wx_lasttime" here restarts the
                    // 10-day window.
                    if (isAdlasttime || daysBetween <= 3) {
                        SpUtil.put("wx_lasttime", System.currentTimeMillis());
                        adTextView.setText(entry.getKey() + "还有" + daysBetween + "天");
                        splashDuration = 5000;
                        loadSplashAdsInOrder(); // 按顺序加载广告
                        return;
                    }
                } else {
                    LogUtil.d(logTag, entry.getKey() + "已过，" + (-daysBetween) + "天前");
                }
            }
        }

        // Reached when a gate fails or no holiday qualifies; navigation then goes through
        // checkToGo with splashDuration still 0.
        checkToGo();
    }

    @Override
    public void initView() {
        activity = this; // 将 activity 实例赋一个值
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sp_jump_btn) {
            // Taps within 1000 ms of the previous accepted tap only show a toast; lastClickTime is
            // updated after this check, so a rejected tap does not extend the window.
            if (System.currentTimeMillis() - lastClickTime < 1000) { // 1秒内不响应
                showToast(getStringByID(R.string.jump)+" "+getStringByID(R.string.updata_ing));
                return;
            }
            lastClickTime = System.currentTimeMillis(); // 更新最后点击时间

            String buttonText = jumpButton.getText().toString();
            // updateJumpText writes "N秒" while a count is running and "跳转" otherwise, so this
            // suffix is what marks a running countdown.
            if (buttonText.endsWith("秒")) { // 倒计时中不响应
                return;
            }
            checkToGo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // privacyAccepted is read before super.onCreate, and loadSplashAdsInOrder returns early
        // while it is false. Without consent the ad SDKs are never initialised, the welcome screen
        // is started and the splash finishes, so checkToGo starts nothing more.
        privacyAccepted = (Boolean) SpUtil.get("user_privacy_state", false);
        if (privacyAccepted) {
            ZgUIApplication.initAds(getApplication());
        } else {
            // 如果用户未同意隐私政策，直接跳转到欢迎页面
            toWelcome();
            finish();
            // The welcome screen is this version's guide: onDestroy stores the version.
            currentVersionCode = DensityUtil.getVersionCode();
            // Setting versionUpgraded here makes onDestroy store the installed version code, so a
            // later launch no longer counts as a first install.
            versionUpgraded = true;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending Runnable on the shared handler, including the countdown, delayed
        // checkToGo calls and the delayed toHome. Navigation still queued when the activity is
        // destroyed is therefore dropped.
        handler.removeCallbacksAndMessages(null);
        // Writes the version only when checkToGo or onCreate detected an upgrade or first launch.
        // This is what makes savedVersionCode catch up with the installed version.
        if (versionUpgraded) SpUtil.put("sp_version_code", currentVersionCode);
        if (csjAdNative != null) {
            csjAdNative = null; // 清理穿山甲广告实例
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ads load only for request code 1024 with every result granted. An empty result array
        // counts as granted; any other outcome opens this app's settings page and finishes.
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            loadSplashAdsInOrder();
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }



    @Override
    public void setRootView() {
        setContentView(R.layout.activity_splash);
    }

    /**
     * The start is posted 1000 ms later, on top of any delay toLoginOrMain already applied. With
     * splashDuration 5000, the home screen therefore starts about 6000 ms after checkToGo.
     */
    public void toHome() {
        LogUtil.d(logTag, "toHome");
        
        // 延迟1秒执行跳转
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.d(logTag, "执行跳转到主页");
                    
                    Intent intent;
                    // The "check" and "xzcheck" account names replace the home screen with test
                    // screens, the same routing toLogin applies to the login path.
                    if (AppSettings.accountName.equals("check")) {
                        intent = new Intent(SplashActivity.this, TestMainActivity.class);
                    } else if (AppSettings.accountName.equals("xzcheck")) {
                        intent = new Intent(SplashActivity.this, PhoneEvaluationActivity.class);
                    } else {
                        intent = new Intent(SplashActivity.this, HomeActivity.class);
                    }
                    
                    // 设置标志位确保不会有残留
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    // 启动新Activity
                    startActivity(intent);
                    LogUtil.d(logTag, "主页Activity已启动");
                    
                    // 确保Splash页面关闭
                    if (!isFinishing()) {
                        finish(); // 关闭当前Activity
                    }
                    
                    LogUtil.d(logTag, "SplashActivity已关闭");
                } catch (Exception e) {
                    LogUtil.e(logTag, "跳转主页异常: " + e.getMessage());
                    
                    // 即使发生异常，也尝试关闭Splash页面
                    try {
                        if (!isFinishing()) {
                            finish();
                        }
                    } catch (Exception ex) {
                        LogUtil.e(logTag, "强制关闭异常: " + ex.getMessage());
                    }
                }
            }
        }, 1000);
    }

    public void toLogin() {
        LogUtil.d(logTag, "toLogin");
        // Re-read because checkToGo may have rewritten preferences. Without consent, LoginActivity
        // is always chosen, whatever the account name.
        privacyAccepted = (Boolean) SpUtil.get("user_privacy_state", false);
        if (privacyAccepted) {
            if (AppSettings.accountName.equals("check")) {
                startAct(TestMainActivity.class); // 直接跳转到测试主页面
            }else if(AppSettings.accountName.equals("xzcheck")){
                startAct(PhoneEvaluationActivity.class); // 直接跳转到测试主页面
            }else {
                startAct(LoginActivity.class); // 直接跳转到登录页面
            }
        } else {
            startAct(LoginActivity.class);
        }
    }

    /**
     * Despite the name, this opens LoginActivity, the same screen as the default branch of
     * toLogin.
     */
    public void toWelcome() {
        LogUtil.d(logTag, "toWelcome");
        startAct(LoginActivity.class); // 直接跳转到登录页面
    }

    /**
     * 加载穿山甲开屏广告
     */
    private void loadCsjSplash(ViewGroup splashContainer) {
        // 失败后24小时内不再请求
        long failTime = (long) PrefsStore.getOauth("csj_fail_time", 0L);
        // 24 * 60 * 60 * 1000 = 86400000 ms, measured from csj_fail_time. Inside that window this
        // goes on to checkToGo without a CSJ request.
        if ((System.currentTimeMillis() - failTime) < 24 * 60 * 60 * 1000) {
            LogUtil.d(logTag, "CSJ处于24小时禁用期内，跳过请求");
            checkToGo();
            return;
        }
        // A new native loader is created per call, and the result arrives through the listener.
        // Load success marks adShown and shows the ad, while load or render failure continues to
        // checkToGo.
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(
            new AdSlot.Builder()
                .setCodeId(AppSettings.TT_AD_ID_E)
                .setImageAcceptedSize(1080, 1920)
                .build(), new TTAdNative.CSJSplashAdListener() {
                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd ad) {
                        LogUtil.d(logTag, "csj onSplashLoadSuccess" + ad.getMediationManager().getAdLoadInfo().toString());
                        adShown = true;
                        showCsjSplash(ad, splashContainer);
                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError error) {
                        LogUtil.d(logTag, "csj onSplashLoadFail " + error.getCode() + " " + error.getMsg());
                        // The 500 ms delay keeps the failure callback from navigating immediately;
                        // a call landing within three seconds of an earlier checkToGo run is still
                        // dropped by the debounce.
                        handler.postDelayed(new Runnable() { // 加载失败，稍后跳转
                            @Override
                            public void run() {
                                checkToGo();
                            }
                        }, 500);
                    }

                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd ad) {
                        LogUtil.d(logTag, "csj onSplashRenderSuccess");
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                        LogUtil.d(logTag, "csj onSplashRenderFail " + error.getCode() + " " + error.getMsg());
                        checkToGo();
                    }
                }, 5000); // 加载超时时间5000毫秒

    }

    /**
     * 加载优量汇开屏广告
     */
    private void loadGdtSplash(ViewGroup splashContainer) {
        LogUtil.d(logTag, "===加载优量汇开屏广告===");
        adTextView.append(" T"); // after the holiday countdown, not over it
        // The last argument 0 is the fetch delay passed to SplashAD. Outcomes fall through to CSJ
        // (no fill or low ECPM), to the countdown (dismiss) or to checkToGo (click).
        splashAd = new SplashAD(this, AppSettings.GDT_REWARD_POS_ID, new SplashADListener() {
            @Override
            public void onADDismissed() {
                LogUtil.d(logTag, "Ylh onADDismissed");
                startCountdown();
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.d(logTag, "Ylh onNoAD, error code: " + adError.getErrorCode() + ", msg: " + adError.getErrorMsg() + " APPOPEN_ID=" + AppSettings.GDT_REWARD_POS_ID + " " + AppSettings.GDT_APP_ID);
                // No GDT fill falls back to CSJ, which applies its own 24-hour skip rule.
                loadCsjSplash(splashContainer);
            }

            @Override
            public void onADPresent() {
                LogUtil.d(logTag, "Ylh onADPresent");
            }

            @Override
            public void onADClicked() {
                LogUtil.d(logTag, "Ylh onADClicked");
                handler.postDelayed(() -> checkToGo(), 2000); // 延迟跳转
            }

            @Override
            public void onADExposure() {
                LogUtil.d(logTag, "Ylh onADExposure");
                adShown = true;
            }

            @Override
            public void onADTick(long l) {
                LogUtil.d(logTag, "Ylh onADTick, millisUntilFinished: " + l);
                // Converts remaining milliseconds to a rounded-up-style count: 4300 ms gives 4 + 1
                // = 5, and 999 ms gives 1.
                int seconds = (int) (l / 1000) + 1;
                updateJumpText(seconds);
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                LogUtil.d(logTag, "Ylh onADLoaded, expireTimestamp: " + expireTimestamp);
                if (splashAd != null) {
                    int ecpm = splashAd.getECPM();
                    LogUtil.d(logTag, "Ylh ECPM: " + ecpm);
                    // For the support phone number the loaded ad is neither shown here nor
                    // replaced by CSJ.
                    if (ZghlMClient.getInstance().getUserPhone().equals(AppSettings.supportPhone)) return;
                    // An ECPM below AppSettings.BASE_AMOUNT drops the GDT ad and tries CSJ
                    // instead; at or above it, the GDT ad is shown.
                    if (ecpm < AppSettings.BASE_AMOUNT) {
                        LogUtil.d(logTag, "Ylh ECPM < " + AppSettings.BASE_AMOUNT + ", 尝试加载穿山甲广告");
                        loadCsjSplash(splashContainer);
                        return;
                    }
                }
                splashAd.showAd(splashContainer);
            }
        }, 0);
        splashAd.setRewardListener(new ADRewardListener() {
            @Override
            public void onReward(Map<String, Object> map) {
                LogUtil.d(logTag, "Ylh onReward " + map.toString());
            }
        });
        splashAd.showAd(splashContainer);
    }

    // 节假日日期表
    private static Map<String, LocalDate> getHolidayDates(int year) {
        // Returns an empty map below API 26, so the loop in initData then does nothing. Dates are
        // fixed month/day pairs for the given year, so holidays earlier in the year give negative
        // day counts.
        Map<String, LocalDate> holidays = new HashMap<>();
        if (Build.VERSION.SDK_INT >= 26) {
            holidays.put("元旦节", LocalDate.of(year, 1, 1));
            holidays.put("情人节", LocalDate.of(year, 2, 14));
            holidays.put("三八妇女节", LocalDate.of(year, 3, 8));
            holidays.put("世界卫生日", LocalDate.of(year, 4, 7));
            holidays.put("劳动节", LocalDate.of(year, 5, 1));
            holidays.put("儿童节", LocalDate.of(year, 6, 1));
            holidays.put("618年中大促", LocalDate.of(year, 6, 18));
            holidays.put("建党节", LocalDate.of(year, 7, 1));
            holidays.put("建军节", LocalDate.of(year, 8, 1));
            holidays.put("教师节", LocalDate.of(year, 9, 10));
            holidays.put("国庆节", LocalDate.of(year, 10, 1));
            holidays.put("双十一", LocalDate.of(year, 11, 11));
            holidays.put("双十二", LocalDate.of(year, 12, 12));
        }
        return holidays;
    }

    // 检查权限是否全部授予
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    // 展示穿山甲开屏广告
    private void showCsjSplash(final CSJSplashAd ad, ViewGroup splashContainer) {
        // Nothing is shown and no navigation happens if either argument is null.
        if (ad == null || splashContainer == null) {
            return;
        }
        //设置SplashView的交互监听器
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd shownAd) {
                LogUtil.d(logTag, "csj onSplashAdShow");

                // The ECPM details are only logged; they do not affect navigation.
                MediationBaseManager manager = ad.getMediationManager();
                if (manager != null && manager.getShowEcpm() != null) {
                    MediationAdEcpmInfo showEcpm = manager.getShowEcpm();

                    String ecpm = showEcpm.getEcpm();
                    String showSdkName = showEcpm.getSdkName();
                    String ritSlotId = showEcpm.getSlotId();
                    LogUtil.d(logTag, "csj onSplashAdShow ecpm=" + ecpm + " " + showSdkName + " " + ritSlotId);
                    // 展示后可以获取到展示的广告源信息
                }

            }

            @Override
            public void onSplashAdClick(CSJSplashAd clickedAd) {
                LogUtil.d(logTag, "csj onSplashAdClick");
                // The 2000 ms delay leaves time for the click to open the ad's target before
                // checkToGo navigates.
                handler.postDelayed(new Runnable() { // 点击广告后延迟跳转
                    @Override
                    public void run() {
                        checkToGo();
                    }
                }, 2000);
            }

            @Override
            public void onSplashAdClose(CSJSplashAd closedAd, int closeType) {
                LogUtil.d(logTag, "csj onSplashAdClose");
                // Closing the CSJ ad continues straight to navigation, with no countdown as used
                // after a GDT dismissal.
                checkToGo();
            }
        });

        ad.showSplashView(splashContainer);
    }

    // 按顺序加载广告
    private void loadSplashAdsInOrder() {
        // Repeats the consent check so a permission result cannot start ad requests for a user who
        // has not accepted the privacy policy.
        if (!privacyAccepted) {
            return;
        }

        if (adSequenceStarted) return; // 防止重复启动序列

        adSequenceStarted = true;
        // Clears the per-network flags at the start of each sequence.
        Arrays.fill(adLoadedFlags, false); // 重置加载标记

        LogUtil.d(logTag, "===按顺序加载广告: 优量汇 > 穿山甲 > 百度===");
       // 首先加载腾讯开屏广告
        loadGdtSplash(splashContainer);
    }

    // 开始倒计时
    private void startCountdown() {
        // Uses half the splash duration in whole seconds, at least 3. With 5000 ms: 5000/1000 = 5,
        // 5/2 = 2, max(3, 2) = 3. With 0 it is also 3.
        int seconds = Math.max(3, splashDuration / 1000 / 2); // 使用广告时长的一半作为倒计时，但至少3秒
        updateJumpText(seconds);
        handler.postDelayed(new Runnable() {
            // The anonymous Runnable keeps its own counter and reposts itself each second. It
            // calls checkToGo when the counter reaches 0, so a 3-second count ends about 4 seconds
            // after the start.
            int remainingSeconds = seconds;

            @Override
            public void run() {
                if (remainingSeconds > 0) {
                    updateJumpText(remainingSeconds);
                    remainingSeconds--;
                    handler.postDelayed(this, 1000); // 每秒更新一次
                } else {
                    checkToGo();
                }
            }
        }, 1000);
    }

    // 处理登录或主页跳转
    private void toLoginOrMain(boolean mustReLogin, int splashDuration) {
        LogUtil.d(logTag, "toLoginOrMainActivity mustLogin=" + mustReLogin+" "+splashDuration);
        // Login wins when a relogin is forced or "sp_islogin" is false. That path starts the login
        // screen and finishes at once, ignoring splashDuration.
        if (mustReLogin || !loggedIn) {
            toLogin();
            finish();
        } else {
            LogUtil.d(logTag, "跳转到主页 " + splashDuration);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toHome();
                }
            }, splashDuration); // 展示广告后跳转到主页
        }
    }

    // 延迟跳转到欢迎页面
    private void delayToWelcome() {
        LogUtil.d(logTag, "toWelcomeActivity");
        // First installs get a 1500 ms pause before the login screen opens and the splash closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toWelcome();
                finish();
            }
        }, 1500);
    }

    @Override
    public boolean hideStatusBar() {
        return true;
    }

    private void checkToGo() {
        // 增加防抖逻辑，避免频繁调用
        long now = System.currentTimeMillis();
        // Calls within 3000 ms of the last accepted run return without navigating. Because every
        // ad callback funnels here, this keeps overlapping callbacks from starting two
        // destinations.
        if (now - lastCheckTime < minCheckInterval) {
            LogUtil.d(logTag, "checkToGo called too frequently, ignored");
            return;
        }
        lastCheckTime = now;

        // Sets currentVersionCode before any branch, so onDestroy stores the right value once
        // versionUpgraded is set.
        currentVersionCode = DensityUtil.getVersionCode();
        int savedVersionCode = (int) SpUtil.get("sp_version_code", 0); //本地
        loggedIn = (boolean) SpUtil.get("sp_islogin", false);
        if (savedVersionCode < currentVersionCode) {
            versionUpgraded = true;
            if (mustReLogin) {
                String defCity = (String) SpUtil.get("def_city", "");
                // The preference clear keeps only the privacy consent, a logged-out flag and the
                // saved default city; loggedIn is reset to match.
                SpUtil.clear();
                SpUtil.put("user_privacy_state", privacyAccepted);
                SpUtil.put("sp_islogin", false);
                SpUtil.put("def_city", defCity);
                loggedIn = false;
            }
            // A stored version of 0 means no version was ever saved, which is treated as a first
            // install and routed to the welcome path.
            if (savedVersionCode == 0 || noWelcome) {
                LogUtil.d(logTag, "toWelcomeActivity "); //首次安装，走欢迎页
                // 延迟跳转到欢迎页面
                delayToWelcome();
            } else {
                LogUtil.d(logTag, "toLoginOrMainActivity " +"mustReLogin=" + mustReLogin+" "+splashDuration);
                toLoginOrMain(mustReLogin,splashDuration);
            }
        } else {
            LogUtil.d(logTag, "toLoginOrMainActivity " +splashDuration);
            // When the stored version is current, the relogin rule is skipped and false is passed
            // regardless of mustReLogin.
            toLoginOrMain(false,splashDuration);
        }
    }

    private void updateJumpText(int seconds) {
        if (jumpButton != null) {
            if(seconds>0){
                jumpButton.setText(seconds + "秒");
            }else{
                jumpButton.setText("跳转");
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back and Home keeps the user on the splash until checkToGo navigates. Other
        // keys return false without going to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) { //屏蔽返回键和Home键
            return true;
        }
        return false;
    }
}
