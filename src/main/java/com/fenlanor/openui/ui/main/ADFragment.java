/*
 * Rotates a single native banner ad between two ad SDKs, YLH (GDTAdSdk) and CSJ (TTAdSdk), and
 * reports ad clicks to a server. createView and initData apply the same gate to pick the layout
 * and decide whether loading starts: pushReady must be set, the user must be past the retention
 * window, and the ad-free expiry must have passed. loadNextAd then picks a platform by the parity
 * of totalFailCount, skipping one that has reached its failure threshold or, for CSJ, its 24-hour
 * disable period. Load and render callbacks update the shared counters and either show the ad or
 * call loadNextAd again, and shown ads end in scheduleRefresh, which keeps one pending Runnable on
 * the main-thread handler. isFragmentVisible is set by lifecycle callbacks, a layout listener and
 * an event; it halts the cycle when false, and onResume and the event restart it.
 */
package com.fenlanor.openui.ui.main;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Transformers.DefaultTransformer;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.AppUUID;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.ZghlUtil;
import com.fenlanor.mclient.util.PrefsStore;
import com.fenlanor.openui.R;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.AdInfo;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.AdViewHelper;
import com.fenlanor.openui.utils.AdParamUtil;
import com.fenlanor.openui.utils.AdSettings;
import com.fenlanor.openui.utils.SpUtil;
import com.fenlanor.openui.wxapi.OpenApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class ADFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ADFragment";
    /**
     * Delay before the next loadNextAd after an SDK start failure or a render failure on either
     * platform.
     */
    private static final long RETRY_DELAY_MS = 3000; // 3秒的重试延迟
    /**
     * Compared against platformRetryCount: loadNextAd pauses 15 s once the count reaches this
     * value, and the keyword-retry path switches rounds at the same point.
     */
    private static final int MAX_RETRY_COUNT = 5; // 最大重试次数
    private ViewGroup bannerContainer;
    private ImageView closeAdButton;
    private View rootView;
    private String adText;
    private UnifiedBannerView bannerView;
    private List<AdInfo> adInfos = new ArrayList<>();
    private int adIndex=0;
    private ImageView adImageView;

    private Runnable refreshRunnable;
    private SliderLayout sliderLayout=null;
    /**
     * Redrawn on every loadNextAd within [10000, 15000) ms. Exposure, video completion and CSJ
     * render success use it to time the next rotation.
     */
    private long refreshIntervalMs = 10000L;
    private Timer refreshTimer;

    /**
     * Guards render() so a YLH view is rendered once per load. initData's gate and onADLoaded set
     * it true, and it is cleared right after render; onResume also reads it.
     */
    protected boolean canRender=true;
    /**
     * Carries both the refresh Runnable and the 2 s keyword retries, so setAdVisibility clearing
     * it stops both.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When false, loadNextAd returns at once and a firing refresh does nothing, so rotation stops
     * until onResume or the event sets it true and loads again.
     */
    private boolean isFragmentVisible = true;  // Track fragment visibility state
    private long lastRefreshTime = 0;

    /**
     * loadNextAd skips YLH at 3 or more; a successful YLH load sets it back to 0.
     */
    private int ylhFailCount = 0; // GDT 失败计数
    /**
     * loadNextAd skips CSJ at 2 or more; reaching 2 in onError also stores the time that starts
     * the 24-hour disable period.
     */
    private int csjFailCount = 0; // CSJ 失败计数
    private int pauseFailCount = 0; // 暂停加载广告刷新失败计数
    private int pauseSkipCount = 0; // 暂停加载广告刷新跳过计数
    /**
     * Its parity selects the platform: even tries YLH, odd tries CSJ. loadNextAd bumps it after
     * each issued request and on each skip, and failure callbacks bump it again.
     */
    private int totalFailCount = 0; // 总失败计数，用于交替尝试
    /**
     * Counts failed or rejected loads across platforms; success sets it to 0, and reaching
     * MAX_RETRY_COUNT makes loadNextAd wait 15 s.
     */
    private int platformRetryCount = 0; // 平台特定的重试计数
    /**
     * Rebuilt on every successful SDK start in loadYlhAd; all its results arrive through
     * ylhAdListener.
     */
    private NativeExpressAD ylhAdManager;
    /**
     * The YLH view in use. It is destroyed before being replaced in onADLoaded or cleared in
     * clearAd.
     */
    private NativeExpressADView currentAdView;
    private TextView adNumberText;

    private int adWidth, adHeight;
    private TTAdNative csjAdNative;
    private TTFeedAd csjFeedAd;
    private long pendingEcpm = 0;
    /**
     * Last YLH ECPM from bound data. It is shown in adNumberText, passed to setBidECPM and used as
     * the fallback in click reports.
     */
    private long ecpm=0; //广告平台价格
    private boolean adReady;
    /**
     * When true, a video ad is preloaded and added to the container only in onVideoCached, not at
     * once in showNativeAd.
     */
    private boolean videoPreload;

    private String projectUid, buildingUid, roomUid;
    @Override
    public void lazyLoad() {
    }
    @Override
    public void initData() {
        // Keeps the default room IDs for reportAdClick before applying the display gate.
        projectUid = ZghlMClient.getInstance().getDefRoomProjectUID();
        buildingUid = ZghlMClient.getInstance().getDefRoomBuildingUID();
        roomUid = ZghlMClient.getInstance().getDefRoomUid();
        // Ad-free expiry in ms since the epoch. With the 0 default, Extime <= now holds, so this
        // part of the gate passes.
        long Extime = (long) SpUtil.get("wx_advip_expires",0L);
        boolean NotRetention=false,flag=false;

        String CreatedAts=ZghlMClient.getInstance().getUserCreatedAt();
        if (CreatedAts != null && !CreatedAts.isEmpty()) {
            try {
                long createdAtValue = Long.parseLong(CreatedAts); // 秒级时间戳
                // Seconds are turned to ms and the retention span added. For example, createdAt
                // 1000 gives 1,000,000 ms plus RETENTION_MILLIS, and NotRetention becomes true
                // once the current time reaches that sum.
                long createdAtMillis = createdAtValue * 1000L +AppSettings.RETENTION_MILLIS;
                NotRetention = !(System.currentTimeMillis() < createdAtMillis);
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "Invalid CreatedAt format: " + CreatedAts);
                // 格式错误时当成已过保留期处理
                NotRetention = true;
            }
        } else {
            // 没有 createdAt 时当成已过保留期处理
            NotRetention = true;
        }

        // All three must hold. An Extime equal to the current time counts as expired.
        flag=AppSettings.pushReady && NotRetention && Extime<=System.currentTimeMillis();

        LogUtil.d(TAG, "Extime "+Extime +" : "+System.currentTimeMillis() +" = "+ flag);

        // A failed gate hides the banner and clears canRender. Together these also keep onResume
        // from starting loads.
        if (!flag) {
            bannerContainer.setVisibility(View.GONE);
            canRender=false;
        } else {
            bannerContainer.setVisibility(View.VISIBLE);
            canRender=true;
            lastRefreshTime = System.currentTimeMillis();
            loadNextAd();
        }
    }

    /**
     * Besides showing or hiding the image view, this drops every pending post on mainHandler,
     * including the refresh Runnable and keyword retries. Rotation then stays stopped until
     * something calls loadNextAd or scheduleRefresh again.
     */
    public void setAdVisibility(int visibility) {
        if (adImageView != null) {
            adImageView.setVisibility(visibility);
        }
        // 清理所有待处理的广告加载回调
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Chooses and requests the next ad. The checks run in order: visibility, retry cap, null
     * container, all platforms exhausted, then the parity choice. Each skip bumps totalFailCount
     * to flip parity and recurses.
     */
    private void loadNextAd() {
        if (!isFragmentVisible) return;

        // 达到平台级重试上限后进入较长等待
        if (platformRetryCount >= MAX_RETRY_COUNT) {
            LogUtil.d("ADFragment", "重试次数超过限制，暂停广告加载");
            // Cap reached, for example after five failing callbacks with no success between. All
            // counters are cleared, and the next attempt comes 15 s later instead of after the
            // usual interval.
            platformRetryCount = 0;
            resetFailCounters();
            scheduleRefresh(15000L);
            return;
        }

        if (bannerContainer == null) {
            LogUtil.d("ADFragment", "bannerContainer is null");
            return;
        }

        // Clears the old YLH view's children before a new request is made.
        if (currentAdView != null) currentAdView.removeAllViews();

        // 刷新间隔：10 到 15 秒之间随机
        refreshIntervalMs = (long) (Math.random() * 5000) + 10000;

        // 计算 CSJ 是否仍在 24 小时禁用期
        long csjFailureTime = (long) PrefsStore.getOauth("csj_fail_time", 0L);
        long csjDisabledPeriod = 86400000L; // 24个小时
        boolean isCsjInDisablePeriod = (System.currentTimeMillis() - csjFailureTime) < csjDisabledPeriod;

        // 检查是否所有平台都不可用
        boolean allPlatformsExhausted = ylhFailCount >= 3 &&
                (csjFailCount >= 2 || isCsjInDisablePeriod);

        if (allPlatformsExhausted) {
            String msg = "所有广告平台都不可用(YLH失败" + ylhFailCount + "次, CSJ失败" + csjFailCount + "次"
                    + (isCsjInDisablePeriod ? ",禁用期" : "") + ")，暂停加载" + 15 + "秒";
            LogUtil.d("ADFragment", msg);
            platformRetryCount++;
            resetFailCounters();
            scheduleRefresh(15000L);
            return;
        }

        // 交替策略
        int platformTurn = totalFailCount % 2;
        if (platformTurn == 0) {
            // 尝试 YLH
            if (ylhFailCount >= 3) {
                LogUtil.d("ADFragment", "ylh 广告已失败超过3次，切换到CSJ");
                totalFailCount++;
                loadNextAd();
                return;
            }
            loadYlhAd();
        } else {
            // 尝试 CSJ
            // 检查 CSJ 是否在 24 小时禁用期内或失败计数达到阈值
            long csjFailureTime2 = (long) PrefsStore.getOauth("csj_fail_time", 0L);
            long csjDisabledPeriod2 = 86400000L; // 24个小时
            boolean csjInDisablePeriod = (System.currentTimeMillis() - csjFailureTime2) < csjDisabledPeriod2;

            if (csjFailCount >= 2 || csjInDisablePeriod) {
                if (csjInDisablePeriod) {
                    LogUtil.d("ADFragment", "CSJ 处于 24 小时禁用期内，切换到YLH");
                } else {
                    LogUtil.d("ADFragment", "csj 广告已失败超过2次，切换到YLH");
                }
                totalFailCount++;
                loadNextAd();
                return;
            }

            // Users whose phone equals AppSettings.supportPhone get YLH on the CSJ turn as well.
            if (ZghlMClient.getInstance().getUserPhone().equals(AppSettings.supportPhone)) {
                loadYlhAd();
                return;
            }
            // Reached only after a request was issued, since skips return earlier. For example,
            // from 0 YLH is requested and the count becomes 1. If onNoAD arrives after this, it
            // bumps the count to 2, so its retry tries YLH again.
            loadCsjAd();
        }
        // 统计总失败计数（真实失败由回调更新）
        totalFailCount++;
    }

    private void loadYlhAd() {
        // The SDK start runs before every YLH request, and the ad manager is rebuilt inside its
        // success callback. On start failure, a refresh is scheduled after the retry delay.
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                LogUtil.d("ADFragment", "ylh NativeExpressAD onStartSuccess SDKVersion=" + SDKStatus.getIntegrationSDKVersion());
                adWidth = -1;
                adHeight = -2;
                // Every request goes through the shared ylhAdListener, so its counters and
                // currentAdView are the state all YLH loads update.
                ylhAdManager = new NativeExpressAD(getActivity(), new ADSize(adWidth, adHeight), AppSettings.GDT_SPLASH_POS_ID, ylhAdListener);
                ylhAdManager.loadAD(1, AdParamUtil.buildLoadAdParams("native_express")); // 1 == adCount
            }

            @Override
            public void onStartFailed(Exception error) {
                LogUtil.d("ADFragment", "ylh onStartFailed " + error.getMessage());
                scheduleRefresh(RETRY_DELAY_MS);
            }
        });
    }

    private boolean isXiaomiDevice() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String brand = android.os.Build.BRAND;
        return "xiaomi".equalsIgnoreCase(brand) || "xiaomi".equalsIgnoreCase(manufacturer);
    }

    private final NativeExpressAD.NativeExpressADListener ylhAdListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            // 加载成功立即重置失败计数，允许后续正常切换
            ylhFailCount = 0;
            platformRetryCount = 0; // 重置重试计数

            if (currentAdView != null) {
                currentAdView.destroy();
            }
            // Only the first view is used, matching the single ad requested.
            currentAdView = list.get(0);
            AdData adData = currentAdView.getBoundData();

            if (adData != null) {
                ecpm=adData.getECPM();
                LogUtil.d("ADFragment", "Ylh ECPM " + ecpm + " Type=" + adData.getAdPatternType() + " " + adData.getTitle() + " " + adData.getDesc());

                // 检查广告标题或描述是否包含需要屏蔽的关键词
                String title = adData.getTitle();
                String desc = adData.getDesc();
                // The filter runs only when both title and description are non-null. A rejected ad
                // is destroyed and never added to the container.
                if (title != null && desc != null && containsBannedKeyword(title, desc)) {
                    LogUtil.d("ADFragment", "广告包含禁止关键词，跳过此广告");
                    if (currentAdView != null) {
                        currentAdView.destroy();
                        currentAdView = null;
                    }
                    // 延迟2秒后重新加载下一个广告
                    mainHandler.postDelayed(() -> {
                        platformRetryCount++;
                        if (platformRetryCount < MAX_RETRY_COUNT) {
                            loadNextAd();
                        } else {
                            LogUtil.d("ADFragment", "YLH 因禁止关键词重试次数已达上限，切换到下一轮");
                            totalFailCount++;
                            loadNextAd();
                        }
                    }, 2000L);
                    return;
                }
            }

            // 广告加载成功，重置重试计数
            platformRetryCount = 0;

            // canRender is set true so that showNativeAd calls render() once for this new view.
            adReady = true;
            canRender=true;
            if (bannerContainer.getVisibility() != View.VISIBLE) bannerContainer.setVisibility(View.VISIBLE);
            showNativeAd(currentAdView, "G");
        }

        @Override
        public void onNoAD(AdError adError) {
            // Each no-fill counts toward the YLH threshold, the parity and the retry cap. Both
            // branches then call loadNextAd, which applies the cap and thresholds itself.
            ylhFailCount++;
            LogUtil.e("ADFragment", "Ylh onNoAD adError " +
                    adError.getErrorCode() + " " + adError.getErrorMsg() +
                    " ylhFailCount=" + ylhFailCount +
                    " FEED_TOP_ID=" + AppSettings.GDT_SPLASH_POS_ID +
                    " YLH_AppID=" + AppSettings.GDT_APP_ID);

            // 更新失败计数
            totalFailCount++;
            platformRetryCount++;

            // 检查重试次数
            if (platformRetryCount < MAX_RETRY_COUNT) {
                loadNextAd();
            } else {
                LogUtil.d("ADFragment", "YLH 平台重试次数已达上限");
                loadNextAd();
            }
        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {
            // For YLH, exposure rather than load starts the rotation timer.
            LogUtil.d("ADFragment", "Ylh onADExposure > " + refreshIntervalMs);
            scheduleRefresh(refreshIntervalMs);
        }
        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {
            LogUtil.d("ADFragment", "Ylh onADClicked");
            // 获取广告数据
            AdData adData = nativeExpressADView.getBoundData();
            if (adData != null) {
                // 上报广告点击事件
                reportAdClick("YLH", AppSettings.GDT_SPLASH_POS_ID, "X", adData.getECPM());
            } else {
                // 即使没有广告数据，也上报点击事件
                reportAdClick("YLH", AppSettings.GDT_SPLASH_POS_ID, "X", ecpm);
            }
        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
            LogUtil.d("ADFragment", "Ylh onADClosed");
        }

        @Override
        public void onADLeftApplication(NativeExpressADView adView) {
            LogUtil.d("ADFragment", "Ylh onADLeftApplication");
        }

        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {
            // Retries in 3 s through scheduleRefresh and leaves the failure counters unchanged.
            LogUtil.d("ADFragment", "Ylh onRenderFail");
            scheduleRefresh(RETRY_DELAY_MS);
        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            LogUtil.d("ADFragment", "Ylh onRenderSuccess");
        }
    };

    // 判断广告标题或描述是否包含禁止关键词
    private boolean containsBannedKeyword(String title, String desc) {
        if (title == null || desc == null) return false;

        // Title and description are joined and matched by plain substring against the fixed list.
        // One hit is enough to reject the ad.
        String content = (title + " " + desc).toLowerCase();
        String[] bannedKeywords = {"红包", "手机号", "会员", "登录", "验证",
                "耗电", "卡顿", "内存", "运营商", "办理",
                "输入", "领取", "认证", "密码", "积分", "兑换",
                "赚钱", "提现", "下载"};

        for (String keyword : bannedKeywords) {
            if (content.contains(keyword)) {
                return true;
            }
        }

        return false;
    }

    // 展示优量汇模板广告，视频广告预加载时等待缓存完成后再展示
    private void showNativeAd(NativeExpressADView adView, String label) {
        // Leaves the container holding at most the one ad about to be added.
        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }
        if (adNumberText != null) {
            // Shows the ECPM with the platform label, for example "120 G".
            adNumberText.setText(ecpm + " " + label);
        }
        adView.setNegativeFeedbackListener(negativeFeedbackListener);
        applyBidEcpm(adView);
        if (AdSettings.downloadConfirmEnabled) {
            adView.setDownloadConfirmListener(AdSettings.downloadConfirmListener);
        }
        // Non-video ads force videoPreload off, so they are added and rendered here. A video ad
        // with videoPreload on waits for onVideoCached instead.
        if (adView.getBoundData() != null && adView.getBoundData().getAdPatternType() == 2) { // 视频广告
            adView.setMediaListener(ylhMediaListener);
            if (videoPreload) {
                adView.preloadVideo();
            }
        } else {
            videoPreload = false;
        }
        if (!videoPreload) {
            bannerContainer.addView(adView);
            // render() runs once per loaded view, because onADLoaded sets canRender and this
            // clears it.
            if (canRender) {
                adView.render();
                canRender = false;
            }
        }
    }

    /**
     * Runs AdViewHelper setup on every YLH view. When bidding is enabled, it passes the loaded
     * ECPM, cast to int, as the bid.
     */
    private void applyBidEcpm(NativeExpressADView adView) {
        AdViewHelper.setupAdView(adView);
        if (AdParamUtil.isBidEnabled()) {
            adView.setBidECPM((int) ecpm);
        }
    }

    private void loadCsjAd() {
        long csjFailureTime = (long) PrefsStore.getOauth("csj_fail_time", 0L);
        long csjDisabledPeriod = 86400000L; // 24个小时
        // Inside the disable period, no request is made: parity flips and control returns to
        // loadNextAd.
        if (System.currentTimeMillis() - csjFailureTime < csjDisabledPeriod) {
            LogUtil.d("ADFragment", "CSJ 处于 24 小时禁用期内，切换到YLH");
            totalFailCount++;
            loadNextAd();
            return;
        }
        // A fresh TTAdNative is created from the application context on every call.
        csjAdNative = TTAdSdk.getAdManager().createAdNative(getActivity().getApplicationContext());
        int screenWidth = getResources().getDisplayMetrics().widthPixels; // 屏幕宽度（px）
        int screenHeight = getResources().getDisplayMetrics().heightPixels;  // 屏幕高度（px）
        // Five ads are requested, but onFeedAdLoad uses only the first.
        int adCount = 5;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppSettings.TT_AD_ID_B)
                .setAdCount(adCount)
                .setImageAcceptedSize(screenWidth, screenHeight) //px
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(false).build())
                .build();
        csjAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                // Each error counts toward the CSJ threshold, the parity and the retry cap.
                csjFailCount++;
                LogUtil.e("ADFragment", "csj errCode: " + errCode + ", errMsg: " + errMsg +
                        " csjFailCount=" + csjFailCount +
                        " CSJ_FEED_AD_SLOT_ID=" + AppSettings.TT_AD_ID_B +
                        " CSJ_AppID=" + AppSettings.TT_APP_ID);

                // 更新失败计数
                totalFailCount++;
                platformRetryCount++;

                // For this code, the call moves on at once and skips the threshold check, so it
                // never stores the fail time even at two failures.
                if (errCode == 840040) {
                    loadNextAd();
                    return;
                }
                // 如果达到阈值，设置失败时间
                if (csjFailCount >= 2) {
                    PrefsStore.putOauth("csj_fail_time", System.currentTimeMillis());
                    LogUtil.d("ADFragment", "CSJ连续失败2次，将在24小时内不再请求");
                }

                // 检查重试次数
                if (platformRetryCount < MAX_RETRY_COUNT) {
                    loadNextAd();
                } else {
                    LogUtil.d("ADFragment", "CSJ 平台重试次数已达上限");
                    loadNextAd();
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (list != null && !list.isEmpty()) {
                    LogUtil.d("ADFragment", "csj FeedAd load success");
                    csjFeedAd = list.get(0);
                    if (bannerContainer != null)
                        bannerContainer.removeAllViews();
                    if (adNumberText != null) adNumberText.setText("C");

                    MediationNativeManager manager = csjFeedAd.getMediationManager();
                    // Only express-rendered ads are shown; anything else moves straight on to the
                    // next load. For CSJ, the refresh is scheduled in the render callbacks rather
                    // than here.
                    if (manager != null && manager.isExpress()) {
                        // 加载成功立即重置失败计数，允许后续正常切换
                        csjFailCount = 0;
                        platformRetryCount = 0; // 重置重试计数
                        csjFeedAd.setExpressRenderListener(createCsjRenderListener());
                        csjFeedAd.render();
                    } else {
                        // A non-express ad counts as a CSJ failure. Unlike onError, it moves on
                        // without bumping totalFailCount or platformRetryCount.
                        LogUtil.d("ADFragment", "csj FeedAd manager is null "+refreshIntervalMs);
                        csjFailCount++;
                        loadNextAd();
                    }
                } else {
                    LogUtil.d("ADFragment", "csj FeedAd load success, but list is null "+refreshIntervalMs);
                    // An empty or null list is handled like a non-express ad.
                    csjFailCount++;
                    loadNextAd();
                }
            }
        });
    }

    /**
     * Built for each CSJ ad. Render success adds csjFeedAd's view, not the callback's view, and
     * starts the rotation timer; render failure retries in 3 s.
     */
    private MediationExpressRenderListener createCsjRenderListener() {
        return new MediationExpressRenderListener() {
            @Override
            public void onAdClick() {
                LogUtil.d("ADFragment", "csj FeedAd express click");
                
                // 上报广告点击事件到服务器，ECPM 使用 0.0
                reportAdClick("CSJ", AppSettings.TT_AD_ID_B, "X", 0.0);
            }

            @Override
            public void onAdShow() {
                LogUtil.d("ADFragment", "csj FeedAd express show");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtil.d("ADFragment", "csj FeedAd express render fail, errCode: " + code + ", errMsg: " + msg);
                scheduleRefresh(RETRY_DELAY_MS);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                LogUtil.d("ADFragment", "csj FeedAd onRenderSuccess > " + refreshIntervalMs);
                if (csjFeedAd != null) {
                    View adView = csjFeedAd.getAdView();
                    if (bannerContainer != null) {
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(adView);
                        if (adNumberText != null) adNumberText.setText("C");
                    }
                    scheduleRefresh(refreshIntervalMs);
                }
            }
        };
    }

    /**
     * Keeps at most one refresh Runnable posted. The previous one is removed first, so a later
     * call replaces an earlier timer, for example onVideoComplete after onADExposure.
     */
    private void scheduleRefresh(long ms) {
        // 避免重复调度，先清除已存在的刷新任务
        if (refreshRunnable != null) {
            mainHandler.removeCallbacks(refreshRunnable);
        }
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked when the timer fires. If the fragment is hidden, paused or detached,
                // nothing loads and nothing is rescheduled, so only onResume or the event restarts
                // the cycle.
                if (isFragmentVisible && isAdded() && !isDetached()) loadNextAd();
            }
        };
        mainHandler.postDelayed(refreshRunnable, ms);
    }

    /**
     * Recomputes visibility on every layout pass. It counts as visible only when the fragment is
     * added, not detached, and rootView is shown.
     */
    private void observeLayoutVisibility() {
        if (rootView == null) return;
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(() -> {
            boolean visibleNow = isAdded() && !isDetached() && rootView.isShown();
            // Only changes are stored and logged.
            if (visibleNow != isFragmentVisible) {
                isFragmentVisible = visibleNow;
                LogUtil.d(TAG, "Fragment isFragmentVisible: " + isFragmentVisible);
            }
        });
    }

    @Override
    public void initView(View view) {
        adImageView = (ImageView) view.findViewById(R.id.img_ad);
        sliderLayout = (SliderLayout) view.findViewById(R.id.imageslider);
        // The slider is configured with its auto-cycle stopped.
        sliderLayout.setPagerTransformer(true, new DefaultTransformer());
        sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
        sliderLayout.setPresetTransformer(0);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        sliderLayout.getPagerIndicator().setDefaultIndicatorColor(0xffa1c8fb, 0xffe4effe);
        sliderLayout.stopAutoCycle();
        bannerContainer = (ViewGroup) view.findViewById(R.id.bannerContainer);
        adNumberText = (TextView) view.findViewById(R.id.tv_adnumber);
        closeAdButton = (ImageView) view.findViewById(R.id.img_close_ad);
        // Closing removes the current ad and schedules the next load in 15 s rather than hiding
        // the banner.
        closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAd();
            }
        });
    }

    /**
     * Removes and destroys the YLH view and drops the CSJ reference. The new scheduleRefresh
     * replaces any pending refresh, so a load that was due sooner is pushed back to 15 s.
     */
    private void clearAd() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }

        if (currentAdView != null) {
            currentAdView.destroy();
            currentAdView = null;
        }
        if (csjFeedAd != null) {
            csjFeedAd = null;
        }
        scheduleRefresh(15000L); // 15 秒后重新加载广告
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long Extime = (long) SpUtil.get("wx_advip_expires",0L);
        // NotRetention starts true here, so a missing createdAt gives the same result as the else
        // branch in initData.
        boolean NotRetention=true,flag=false;

        String CreatedAts=ZghlMClient.getInstance().getUserCreatedAt();
        if (CreatedAts != null && !CreatedAts.isEmpty()) {
            try {
                long createdAtValue = Long.parseLong(CreatedAts); // 秒级时间戳
                long createdAtMillis = createdAtValue * 1000L +AppSettings.RETENTION_MILLIS;
                NotRetention = !(System.currentTimeMillis() < createdAtMillis);
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "Invalid CreatedAt format: " + CreatedAts);
                NotRetention = true;
            }
        }

        flag=AppSettings.pushReady && NotRetention && Extime<=System.currentTimeMillis();
        // The gate result picks the layout: fragment_ad when it passes, fragment_noad otherwise.
        if (flag){
            rootView = inflater.inflate(R.layout.fragment_ad, container, false);
        }else{
            rootView = inflater.inflate(R.layout.fragment_noad, container, false);
        }
        // Installed before returning, so isFragmentVisible follows rootView from its first layout.
        observeLayoutVisibility();
        return rootView;
    }

    @Override
    public void onClick(View v){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean revBus) {
        // This event code forces visibility on and reruns initData. That re-evaluates the gate and
        // starts loading when it passes.
        if (revBus.getCode() == 11015){
            LogUtil.d(TAG, "onEvent isFragmentVisible="+isFragmentVisible);
            isFragmentVisible = true;
            initData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding turns pending refreshes and loadNextAd into no-ops. Showing again does not start
        // a load by itself.
        isFragmentVisible = !hidden;
        LogUtil.d(TAG, "onHiddenChanged isFragmentVisible="+isFragmentVisible);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause isFragmentVisible="+isFragmentVisible);
        // Pending Runnables stay posted, but any that fire while paused do nothing.
        isFragmentVisible = false;
        // 重置计数器
        ylhFailCount = 0;
        csjFailCount = 0;
        pauseFailCount = 0;
        pauseSkipCount = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume isFragmentVisible="+isFragmentVisible);
        isFragmentVisible = true;
        // 重置失败计数器
        resetFailCounters();
        
        // canRender is false when the initData gate failed, and also after a YLH view has rendered
        // until the next YLH load arrives. A visible banner covers the second case, so this starts
        // a load unless the gate hid the banner.
        if (bannerContainer != null && (canRender || bannerContainer.getVisibility() == View.VISIBLE)) {
            loadNextAd();
        }
    }

    // 为视频广告设置媒体监听器
    private final NativeExpressMediaListener ylhMediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            LogUtil.d("ADFragment", "Ylh onVideoInit");
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            LogUtil.d("ADFragment", "Ylh onVideoLoading");
        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
            LogUtil.d("ADFragment", "Ylh onVideoCached");
            //预加载视频在onVideoCached回调后展示广告位
            if (videoPreload && currentAdView != null) {
                if (bannerContainer.getChildCount() > 0) {
                    bannerContainer.removeAllViews();
                }
                // Same add-then-render-once steps as showNativeAd. It uses currentAdView because
                // this callback fires after showNativeAd has returned.
                bannerContainer.addView(currentAdView);
                if (canRender) {
                    currentAdView.render();
                    canRender=false;
                }
            }
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {//可以获取视频时长
            LogUtil.d("ADFragment", "Ylh onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            LogUtil.d("ADFragment", "Ylh onVideoStart");
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            LogUtil.d("ADFragment", "Ylh onVideoPause");
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            // Restarts the rotation timer from video completion. scheduleRefresh drops the timer
            // set at exposure, so the next ad loads one interval after the video ends.
            LogUtil.d("ADFragment", "Ylh onVideoComplete > " + refreshIntervalMs);
            // 完成回调里也设置轮询广告
            scheduleRefresh(refreshIntervalMs);
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, com.qq.e.comm.util.AdError adError) {
            // Only logged; nothing is rescheduled here.
            LogUtil.d("ADFragment", "Ylh onVideoError " + adError.getErrorMsg());
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            LogUtil.d("ADFragment", "Ylh onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            LogUtil.d("ADFragment", "Ylh onVideoPageClose");
        }
    };

    /**
     * Shared by every YLH view through showNativeAd; it only logs.
     */
    private static final NegativeFeedbackListener negativeFeedbackListener = new NegativeFeedbackListener() {
        @Override
        public void onComplainSuccess() {
            LogUtil.d(TAG, "Ylh onComplainSuccess");
        }
    };

    // 重置失败计数和平台重试计数
    private void resetFailCounters() {
        // totalFailCount is left untouched, so platform parity carries across a reset.
        ylhFailCount = 0;
        csjFailCount = 0;
        platformRetryCount = 0;
    }

    /**
     * Builds a JSON click record and sends it through OpenApiClient.AddADRecord. It holds the
     * user's phone as openId, the slot ID as prizeId, the same ECPM in both ECPM fields, the
     * default room IDs and device details. The result is only logged, with no retry.
     */
    private void reportAdClick(String platform, String adId, String name, double ecpm) {
        LogUtil.d(TAG, "广告点击上报: 平台=" + platform + ", adId=" + adId + ", 名称=" + name + ", ECPM=" + ecpm);

        JSONObject require = new JSONObject();
        try {
            require.put("openId", ZghlMClient.getInstance().getUserPhone());
            require.put("isPost", true);
            require.put("prizeId", adId);
            require.put("prizeName", name);
            require.put("platform", platform);

            require.put("FinalEcpm", ecpm);
            require.put("Ecpm", ecpm);

            // project,building,room 用户默认房间的项目ID，建筑ID，房间ID
            require.put("project", projectUid);
            require.put("building", buildingUid);
            require.put("room", roomUid);

            require.put("client_mobile", android.os.Build.BRAND + "_" + ZghlUtil.getModel());
            require.put("client_guid", AppUUID.getUUID());
            require.put("client_app_version", ZghlUtil.getAppVersionName());
            require.put("client_app_name", ZghlUtil.getPackage());
            require.put("client_os", android.os.Build.VERSION.RELEASE);
            require.put("net", DensityUtil.getNetworkType());

            OpenApiClient.getInstance().AddADRecord("prod", "guanggaotong", require, new ZghlStateListener() {
                @Override
                public void onError(int errorCode, String msg) {
                    LogUtil.d(TAG, "广告点击上报失败：" + errorCode + " " + msg);
                }

                @Override
                public void onSuccess(int code, String message) {
                    LogUtil.d(TAG, "广告点击上报成功：" + code + " " + message);
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending is caught here, so a failing report does not
            // propagate into the ad callbacks.
            LogUtil.e(TAG, "准备广告点击上报数据时出错: " + e.getMessage());
        }
    }

}
