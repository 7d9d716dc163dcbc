/*
 * Shows a reward notice dialog with two text labels, a confirm button that counts down seven
 * seconds and then fires the ConfirmListener, and a container filled with a feed ad. Each
 * showReward stores the texts, runs setupViews and shows the window, and setupViews starts both
 * the ad request chain and the countdown. loadNextAd alternates requests between the YLH and CSJ
 * sources using requestTurn. Each no-ad or CSJ load failure calls it again, subject to per-source
 * and total failure limits, a five-second pause, and a 24-hour CSJ skip stored in PrefsStore.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.util.PrefsStore;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.R;
import com.fenlanor.openui.utils.AdParamUtil;
import com.fenlanor.openui.utils.AdSettings;
import com.fenlanor.openui.utils.AdViewHelper;
import com.fenlanor.openui.utils.DensityUtil;

import java.util.List;

public class RewardDialog extends BaseDialog implements View.OnClickListener{

    private Button cancelButton;
    private Button confirmButton;

    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    private Activity hostActivity;

    private TextView ecpmText;
    private TextView ecpmStateText;

    /**
     * These are set by showReward and read by setupViews, so they must be stored before the labels
     * are bound.
     */
    private String ecpm;
    private String ecpmState;

    private CountDownTimer countDownTimer;

    private FrameLayout adContainer;

    /**
     * The CSJ ad being rendered. dismissSafely clears it, so a render callback that arrives later
     * adds nothing.
     */
    private TTFeedAd csjAd;

    // YLH 失败次数
    private int ylhFailCount = 0;
    // CSJ 失败次数
    private int csjFailCount = 0;

    private int ylhTimeoutFailCount = 0;
    private int csjTimeoutFailCount = 0;

    // 请求轮次（用于交替请求YLH和CSJ）
    private int requestTurn = 0;
    
    // 总重试次数 - 避免无限递归请求
    private int totalFailCount = 0;
    /**
     * Cap on totalFailCount; reaching it ends the retry chain in loadNextAd.
     */
    private static final int MAX_RETRY_COUNT = 5; // 最大重试5次
    
    // 标记广告是否已成功加载
    private boolean adLoaded = false;
    
    // 视频广告等待加载标记
    private boolean videoPending;

    // YLH 广告实例
    private static NativeExpressAD ylhExpressAd;
    // 负面反馈监听
    private final static NegativeFeedbackListener negativeFeedbackListener = new NegativeFeedbackListener() {
        @Override
        public void onComplainSuccess() {
            LogUtil.d(TAG, "ylh FeedAd onComplainSuccess");
        }
    };

    private static final String TAG = "DialogReward";

    public RewardDialog(@NonNull Activity context) {
        super(context);
        hostActivity = context;
        initWithLayout(R.layout.dialog_adnotice, 0);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * 销毁对话框时释放所有广告资源，避免内存泄漏
     */
    @Override
    public void dismissSafely() {
        super.dismissSafely();

        // 1. 销毁 YLH 广告视图
        if (this.expressAdView != null) {
            this.expressAdView.destroy();
            this.expressAdView = null;
        }

        // 2. 清理 CSJ 广告引用
        if (this.csjAd != null) {
            this.csjAd.setExpressRenderListener(null); // 清除渲染监听器，避免引用泄漏
            this.csjAd = null;
        }

        // 3. 取消倒计时，避免内存泄漏
        if (countDownTimer != null) {
            // Besides releasing the timer, cancelling it stops onFinish from calling the
            // ConfirmListener after the dialog has closed.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 是否还需要调用 render（每次加载新广告后只渲染一次）
     */
    protected boolean renderPending = true;

    /**
     * Stores both texts before setupViews so it can write them into the labels. Each call also
     * starts a new ad chain and restarts the countdown.
     */
    public void showReward(String ecpm, String ecpmState) {
        this.ecpm = ecpm;
        this.ecpmState = ecpmState;
        setupViews();
        showWindow();
    }

    /**
     * 当前 YLH 模板广告视图
     */
    private NativeExpressADView expressAdView;

    // 广告监听器
    private final NativeExpressAD.NativeExpressADListener ylhAdListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onADLoaded(List<NativeExpressADView> adList) {
            // A successful YLH load resets the YLH and total counters and arms renderPending, so
            // the new view is rendered exactly once.
            ylhFailCount = 0;
            totalFailCount = 0;
            adLoaded = true; // 标记广告已成功加载
            renderPending = true;
            LogUtil.d(TAG, "ylh FeedAd onADLoaded: " + adList.size());
            
            // 销毁旧视图
            if (expressAdView != null) {
                expressAdView.destroy();
            }
            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            // 获取新广告
            expressAdView = adList.get(0);
            
            // 打印广告数据
            NativeExpressADView loadedView = expressAdView;
            // The first ad taken above is the only one used, since loadAD asks for one. Its bound
            // data is only logged here and is checked below for pattern type 2.
            AdData adData = loadedView.getBoundData();
            if (adData != null) {
                LogUtil.d(TAG, "adData ECPM " + adData.getECPM() + " Type=" + adData.getAdPatternType());
            }
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            expressAdView.setNegativeFeedbackListener(negativeFeedbackListener);
            configureAdView(expressAdView);
            // 绑定下载确认监听
            if(AdSettings.downloadConfirmEnabled){
                expressAdView.setDownloadConfirmListener(AdSettings.downloadConfirmListener);
            }
            // 如果是视频广告，设置视频监听
            if (adData != null && adData.getAdPatternType() == 2) {
                // For pattern type 2, the branch that gets a media listener, a set videoPending
                // defers attachment: the video is preloaded, and onVideoCached later adds and
                // renders the view. Without videoPending, the view is attached at once.
                expressAdView.setMediaListener(ylhMediaListener);
                if (videoPending) {
                    expressAdView.preloadVideo();
                }
            } else {
                // Other ad types clear videoPending, so the block below attaches them immediately.
                videoPending = false;
            }
            if (!videoPending) {
                adContainer.addView(expressAdView);
                // renderPending is shared with onVideoCached, so whichever path attaches the view
                // renders it only once per loaded ad.
                if (renderPending) {
                    expressAdView.render();
                    renderPending = false;
                }
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            // A YLH no-ad counts against both the YLH limit and the total retry cap before the
            // rotation moves on.
            ylhFailCount++;
            totalFailCount++;
            LogUtil.e(TAG, "ylh FeedAd adError " + adError.getErrorCode() + " " + adError.getErrorMsg()
                    + " ylhFailCount=" + ylhFailCount + " FEED_TOP_ID=" + AppSettings.GDT_SPLASH_POS_ID + " YLH_AppID=" + AppSettings.GDT_APP_ID);

            // 请求切换
            loadNextAd();
        }

        @Override
        public void onADExposure(NativeExpressADView view) {
            LogUtil.d(TAG, "ylh FeedAd onADExposure");
        }

        @Override
        public void onADClicked(NativeExpressADView view) {
            LogUtil.d(TAG, "ylh FeedAd onADClicked");
        }

        @Override
        public void onADClosed(NativeExpressADView view) {
            LogUtil.d(TAG, "ylh FeedAd onADClosed");
        }

        @Override
        public void onADLeftApplication(NativeExpressADView view) {
            LogUtil.d(TAG, "ylh FeedAd onADLeftApplication");
        }

        @Override
        public void onRenderFail(NativeExpressADView view) {
            // Render failures are only logged. They do not count as load failures and do not
            // request another ad.
            LogUtil.d(TAG, "ylh FeedAd onRenderFail");
        }

        @Override
        public void onRenderSuccess(NativeExpressADView view) {

            LogUtil.d(TAG, "ylh FeedAd onRenderSuccess");
        }
    };
    // 媒体监听器
    private final NativeExpressMediaListener ylhMediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView view) {
            LogUtil.d(TAG, "ylh FeedAd onVideoInit");
        }

        @Override
        public void onVideoLoading(NativeExpressADView view) {
            LogUtil.d(TAG, "ylh FeedAd onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView view, long duration) {
            LogUtil.d(TAG, "ylh FeedAd onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView view) {
            LogUtil.d(TAG, "ylh FeedAd onVideoStart");
        }

        @Override
        public void onVideoPause(NativeExpressADView view) {
            LogUtil.d(TAG, "ylh FeedAd onVideoPause");
        }

        @Override
        public void onVideoComplete(NativeExpressADView view) {
            LogUtil.d(TAG, "ylh FeedAd onVideoComplete");
        }

        @Override
        public void onVideoError(NativeExpressADView view, AdError error) {
            LogUtil.d(TAG, "ylh FeedAd onVideoError " + error.getErrorMsg());
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView view) {
            LogUtil.d(TAG, "ylh FeedAd onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView view) {
            LogUtil.d(TAG, "ylh FeedAd onVideoPageClose");
        }

        @Override
        public void onVideoCached(NativeExpressADView view) {
            LogUtil.d(TAG, "ylh FeedAd onVideoCached");
            // Acts only when a load deferred attachment for video and a view still exists;
            // otherwise this cache event is ignored.
            if (!videoPending || expressAdView == null) {
                return;
            }
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            adContainer.addView(expressAdView);
            if (renderPending) {
                expressAdView.render();
                renderPending = false;
            }
        }
    };


    // 设置 UI
    private void setupViews() {
        // 窗口大小由外边距（20dp）
        layoutParams.gravity = Gravity.CENTER;
        Point point = DensityUtil.getScreenSize(hostActivity, false);
        // Width is the screen width less dp2px(20). For example, 1080 minus 60 gives 1020 pixels
        // when dp2px(20) returns 60.
        layoutParams.width = point.x - DensityUtil.dp2px(20);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;  // 背景变暗
        this.layoutParams.windowAnimations = 0;  // 关闭动画
        ecpmText = (TextView) findView(R.id.tv_ecpm);
        ecpmText.setText(ecpm);

        ecpmStateText = (TextView) findView(R.id.tv_ecpm_state);
        ecpmStateText.setText(ecpmState);
        confirmButton = (Button) findView(R.id.bt_dialog_allkey_det_confirm);
        cancelButton = (Button) findView(R.id.bt_dialog_allkey_det_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        dialog.setOnDismissListener(this);
        
        // The container must be bound before loadNextAd runs, because the ad callbacks add views
        // to it.
        adContainer = (FrameLayout) findView(R.id.feed_ad_container);
        
        // 加载广告（带重试次数限制）
        loadNextAd();
        
        // 启动倒计时
        startCountdown();
    }

    /**
     * 广告加载入口（带无限递归保护）
     */
    private void loadNextAd() {
        // 检查总重试次数，避免无限递归
        if (totalFailCount >= MAX_RETRY_COUNT) {
            // Failures counted in onNoAD, in the CSJ callbacks and in the both-exhausted branch
            // below all add up here. At the cap, this call stops requesting and resets every
            // counter, so a later call, such as from the next showReward, starts fresh.
            LogUtil.d(TAG, "重试次数超过限制，暂停广告加载");
            // 重置计数，便于下次重试
            totalFailCount = 0;
            ylhFailCount = 0;
            csjFailCount = 0;
            return;
        }
        
        // 清空现有 YLH 广告视图的子视图
        if (expressAdView != null) {
            // Clears the children of the current YLH view before a new request. The view itself
            // remains until a new load or dismissSafely destroys it.
            expressAdView.removeAllViews();
        }
        
        // 检查是否两个广告平台都已经达到失败限制
        if (ylhFailCount >= 2 && csjFailCount >= 1) {
            // This is reached, for example, after two YLH no-ads and one CSJ failure or skip. The
            // pause counts as one total failure, resets both per-source counters, and retries
            // after 5000 ms through a Handler bound to the current thread's looper.
            LogUtil.d(TAG, "所有广告平台都已达到失败限制，暂停加载");
            // 增加总失败次数
            totalFailCount++;
            ylhFailCount = 0;
            csjFailCount = 0;
            // 延迟后重试
            new android.os.Handler().postDelayed(() -> {
                loadNextAd();
            }, 5000);
            return;
        }
        
        // An even requestTurn means YLH and an odd one means CSJ. A source at its limit is skipped
        // by advancing the turn and recursing. Example: with requestTurn 0, YLH is requested, and
        // the increment at the end makes the next call, such as one from onNoAD, try CSJ.
        int currentTurn = requestTurn % 2; // 交替轮次（0=YLH, 1=CSJ）
        
        if (currentTurn == 0) {
            // YLH 轮次
            if (ylhFailCount >= 2) {
                LogUtil.d(TAG, "ylh 广告已失败超过2次");
                requestTurn++; // 切到下一轮
                loadNextAd();
                return;
            }
            loadYlhAd(hostActivity.getApplicationContext(), hostActivity);
        } else if (currentTurn == 1) {
            // CSJ 轮次
            if (csjFailCount >= 1) {
                LogUtil.d(TAG, "csj 广告已失败超过1次");
                requestTurn++; // 切到下一轮
                loadNextAd();
                return;
            }
            loadCsjAd();
        }
        
        // The turn advances once the request has started. The request completes later through the
        // listeners, which call back into loadNextAd on failure.
        requestTurn++; // 更新轮次
    }

    private void configureAdView(NativeExpressADView adView) {
        AdViewHelper.setupAdView(adView);
        if (AdParamUtil.isBidEnabled()) {
            // The view gets a fixed bid ECPM of 300 only when AdParamUtil.isBidEnabled() is true;
            // the AdViewHelper setup always runs first.
            adView.setBidECPM(300);
        }
    }

    private void startCountdown() {
        // Cancelling the earlier timer keeps repeated showReward calls from running two countdowns
        // that would each fire onConfirm.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        
        countDownTimer = new CountDownTimer(7000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the seconds, so 6500 ms remaining shows 6.
                confirmButton.setText(hostActivity.getString(R.string.again) + " " + millisUntilFinished/1000);
            }

            @Override
            public void onFinish() {
                // Reaching zero has the same effect as tapping confirm; the dialog is not
                // dismissed here.
                if (confirmListener != null){
                    confirmListener.onConfirm();
                }
            }
        };
        
        countDownTimer.start();
    }

    private void loadYlhAd(Context activity1, Activity activity) {
        // The ad object is created only after the SDK start callback succeeds. A failed start only
        // logs and makes no follow-up request, so the rotation waits for another loadNextAd call.
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartFailed(Exception exception) {
                LogUtil.d(TAG, "ylh FeedAd onStartFailed:" + exception.toString());
            }

            @Override
            public void onStartSuccess() {
                try {
                    // ylhExpressAd is static, so all RewardDialog instances share it and each load
                    // replaces it. The listener passed here belongs to this dialog, and activity1
                    // is the application context supplied by loadNextAd.
                    ylhExpressAd = new NativeExpressAD(activity1, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
                            AppSettings.GDT_SPLASH_POS_ID, ylhAdListener);
                    VideoOption option = buildVideoOption(activity.getIntent());
                    if (option != null) {
                        ylhExpressAd.setVideoOption(option);
                    }
                    // The video duration bounds are passed straight to the SDK, and loadAD asks
                    // for a single ad.
                    ylhExpressAd.setMinVideoDuration(5);
                    ylhExpressAd.setMaxVideoDuration(61);
                    ylhExpressAd.loadAD(1, AdParamUtil.buildLoadAdParams("native_express"));
                } catch (Exception e) {
                    // Any exception in this block is only logged; no counter changes and no
                    // further request follows.
                    LogUtil.d(TAG, "ylh FeedAd size invalid.");
                }
            }
        });
    }

    /**
     * Runs on the CSJ turn. If the stored failure time is less than 24 hours (86,400,000 ms) old,
     * the request is skipped: the skip counts as a CSJ failure but not as a total failure,
     * advances the turn, and continues with the next source. With no stored time, the default of 0
     * makes the gap the whole current epoch time, so the request goes ahead.
     */
    private void loadCsjAd() {
        // 检查24小时内的CSJ失败历史
        long lastFailTime = (long) PrefsStore.getOauth("csj_fail_time", 0L);
        // 如果距离上次失败不到24小时，则跳过请求
        if (System.currentTimeMillis() - lastFailTime < 24 * 60 * 60 * 1000) {
            LogUtil.d(TAG, "CSJ处于24小时禁用期内，跳过请求");
            csjFailCount++;
            // 轮换到下一轮YLH
            requestTurn++;
            // A skip that starts at requestTurn 1 ends at 4 when the nested call requests YLH: one
            // step here, one in that nested call, and one at the end of the calling loadNextAd.
            // The following call is therefore a YLH turn again.
            loadNextAd();
            return;
        }

        // 创建CSJ广告请求
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(hostActivity);
        float expressWidth = hostActivity.getResources().getDisplayMetrics().widthPixels;
        float expressHeight = 0;  // 自动高度

        // 创建CSJ广告请求参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppSettings.TT_AD_ID_C)
                .setAdCount(5)
                .setImageAcceptedSize((int) expressWidth, (int) expressHeight)
                .setMediationAdSlot(
                        new MediationAdSlot.Builder()
                                .setMuted(false)
                                .build()
                )
                .build();

        // 发起广告请求
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.d(TAG, "csj FeedAd errCode: " + code + ", errMsg: " + message);
                // An error counts against both the CSJ and total limits. Because csjFailCount was
                // just incremented, the check below always passes, and every error stores the time
                // that starts the 24-hour skip.
                csjFailCount++;
                totalFailCount++;
                
                // 检查连续失败次数
                if (csjFailCount >= 1) {
                    PrefsStore.putOauth("csj_fail_time", System.currentTimeMillis());
                    LogUtil.d(TAG, "CSJ连续失败1次，将在24小时内不再请求");
                }
                
                // 尝试请求下一个广告
                loadNextAd();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // An empty result counts as a failure before moving on.
                if (ads == null || ads.isEmpty()) {
                    LogUtil.d(TAG, "csj FeedAd load success, but list is null");
                    // An empty list and a non-express result count as failures but, unlike
                    // onError, store no failure time, so CSJ stays eligible on its next turn.
                    csjFailCount++;
                    totalFailCount++;
                    loadNextAd();
                    return;
                }

                LogUtil.d(TAG, "csj FeedAd load success");
                
                // 默认使用第一个广告
                csjAd = ads.get(0);

                // Only the first of up to five requested ads is used, and it is shown only after
                // the render listener reports success.
                MediationNativeManager mediationManager = csjAd.getMediationManager();
                if (mediationManager != null && mediationManager.isExpress()) {
                    // 加载成功，重置计数
                    csjFailCount = 0;
                    totalFailCount = 0;
                    // 模板渲染
                    csjAd.setExpressRenderListener(createCsjRenderListener());
                    csjAd.render();
                } else {
                    LogUtil.d(TAG, "csj FeedAd manager is null");
                    csjFailCount++;
                    totalFailCount++;
                    loadNextAd();
                }
            }
        });
    }

    /**
     * CSJ模板渲染监听
     * @return CSJ渲染监听器
     */
    private MediationExpressRenderListener createCsjRenderListener() {
        return new MediationExpressRenderListener() {
            @Override
            public void onAdClick() {
                LogUtil.d(TAG, "csj FeedAd express click");
            }

            @Override
            public void onAdShow() {
                LogUtil.d(TAG, "csj FeedAd express show");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // Only logged; a CSJ render failure neither counts as a failure nor requests
                // another ad.
                LogUtil.d(TAG, "csj FeedAd onRenderFail: " + code + ", errMsg: " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height, boolean isAutoAdjust) {
                LogUtil.d(TAG, "csj FeedAd onRenderSuccess");

                // csjAd is null after dismissSafely, so a render that finishes after dismissal
                // adds nothing. Otherwise the ad view replaces whatever the container held.
                if(csjAd != null) {
                    // 显示广告
                    View adView = csjAd.getAdView();
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons only forward to their listeners when those are set. Neither closes the
        // dialog, and tapping confirm does not stop the countdown.
        if (id == R.id.bt_dialog_allkey_det_confirm){
            if (confirmListener != null){
                confirmListener.onConfirm();
            }
        }
        if (id == R.id.bt_dialog_allkey_det_cancel){
            if (cancelListener != null){
                cancelListener.onCancel();
            }
        }

    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    @Override
    public void dismiss() {
        // Cancelling here keeps the countdown from firing onConfirm after the window is gone.
        super.dismiss();
        // 取消倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    public static VideoOption buildVideoOption(Intent intent) {
        // Reads options from the host activity's launching intent. No intent, or a true
        // "none_option" extra, yields null, and loadYlhAd then sets no video option. Otherwise the
        // "network" extra (default 1) sets the autoplay policy and the "mute" extra (default true)
        // sets the autoplay mute flag.
        if (intent == null) {
            return null;
        } else {
            if (!intent.getBooleanExtra("none_option", false)) {
                VideoOption.Builder builder = new VideoOption.Builder();
                builder.setAutoPlayPolicy(intent.getIntExtra("network", 1));
                builder.setAutoPlayMuted(intent.getBooleanExtra("mute", true));
                return builder.build();
            } else {
                return null;
            }
        }
    }
}
