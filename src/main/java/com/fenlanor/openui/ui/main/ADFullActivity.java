/*
 * Runs a short-lived full-screen ad screen. It requests a YLH interstitial and a YLH native
 * express ad in parallel, then chooses what to show by comparing their eCPM values with a CSJ eCPM
 * cached in PrefsStore. Each YLH callback first marks its source as reported, and decideBestAd
 * acts only once both flags are set; a no-ad callback also advances loadAdByRound, which
 * alternates YLH and CSJ reward videos and closes the screen after six rounds. CSJ requests are
 * skipped while the stored csj_fail_time is less than 24 hours old. Countdown end, the back key,
 * ad clicks and reward arrival all lead to forceClose, and a static flag stops a second instance
 * from starting while one is active.
 */
package com.fenlanor.openui.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.AppUUID;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.ZghlUtil;
import com.fenlanor.mclient.util.PrefsStore;
import com.fenlanor.openui.R;
import com.fenlanor.openui.ZgUIApplication;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.AdViewHelper;
import com.fenlanor.openui.utils.AdParamUtil;
import com.fenlanor.openui.utils.AdSettings;
import com.fenlanor.openui.wxapi.OpenApiClient;

import java.util.List;
import java.util.Map;

/*
广告页面 全屏
* */
public class ADFullActivity extends BaseActivity implements View.OnClickListener, RewardVideoADListener {

    private static final String TAG = "ADFullActivity";
    /**
     * Used both as the ad count passed to NativeExpressAD.loadAD and, minus one, as the list index
     * of the view taken in onADLoaded, so 1 means "request one, take element 0".
     */
    private static final int FIRST_ROUND = 1;
    /**
     * Static, so it is shared by every instance of this activity. onCreate sets it, and forceClose
     * and onDestroy clear it. An onCreate that finds it already true finishes at once without
     * loading anything.
     */
    private static boolean activeInstance = false;
    /**
     * One shared listener attached to the native express view in showFeedAd; it only logs a
     * successful complaint.
     */
    private static final NegativeFeedbackListener COMPLAIN_LISTENER = new NegativeFeedbackListener() {
        @Override
        public void onComplainSuccess() {
            LogUtil.d(TAG, "ylh_Feed onComplainSuccess");
        }
    };
    /**
     * Cleared by displayInterstitial just before show() so decideBestAd will not offer the
     * interstitial again; cleanupResources sets it back to true.
     */
    protected boolean interstitialAvailable = true;
    // 穿山甲
    private TTAdNative adNative;
    /**
     * Set by the CSJ load and cached callbacks; forceCloseAllAds destroys it through its mediation
     * manager and nulls it.
     */
    private TTFullScreenVideoAd fullScreenAd;
    /**
     * Assigned in the CSJ reward load callback before setRewardListener runs, which dereferences
     * it.
     */
    private TTRewardVideoAd rewardAd;
    /**
     * Built or reused by createInterstitial; forceCloseAllAds closes it (only if it was opened),
     * destroys it and sets it to null.
     */
    private UnifiedInterstitialAD interstitialAd;
    private ImageView closeButton;
    private TextView countdownView;
    private TextView bestEcpmView;
    /**
     * YLH reward video whose listener is this activity itself, so onADLoad, onReward, onError and
     * the other RewardVideoADListener methods below handle its events.
     */
    private RewardVideoAD rewardVideoAd;
    /**
     * Becomes true once showFeedAd has run and is passed to AdParamUtil.shouldShowInterstitial
     * when decideBestAd weighs the interstitial.
     */
    private boolean feedAttempted;
    private CountDownTimer countDownTimer;
    private ViewGroup adContainer;
    private NativeExpressAD nativeExpressAD;
    /**
     * Holds the first view from the native express load; stays null until onADLoaded delivers a
     * non-empty list, and showFeedAd relies on it being set.
     */
    private NativeExpressADView nativeExpressView;
    /**
     * projectUid, buildingUid and roomUid are filled in initData from the client's default room
     * and sent with every click report.
     */
    private String projectUid;
    private String buildingUid;
    /**
     * Overwritten in loadAndBindNativeExpress just before they build the ADSize, so any earlier
     * value has no effect.
     */
    private int adWidth;
    private int adHeight;

    /**
     * Set by the interstitial's onADOpened; forceCloseAllAds calls close() only while it is true,
     * then destroys the ad either way.
     */
    private boolean interstitialOpened = false;
    /**
     * Ensures render() is called once per showFeedAd cycle: both showFeedAd and the video-cached
     * callback check it and clear it after rendering.
     */
    private boolean feedRenderPending = true;
    /**
     * When true, showFeedAd preloads a video ad and leaves adding and rendering to
     * videoCacheListener.onVideoCached; when false the view is added and rendered at once.
     * showFeedAd forces it false for non-video ads.
     */
    private boolean preloadEnabled;

    /**
     * Threshold for the YLH winner in decideBestAd: a winning eCPM below it also schedules the CSJ
     * full-screen attempt.
     */
    private double minEcpm = AppSettings.BASE_AMOUNT;
    /**
     * Both YLH eCPM values start at -1 and keep that value if their source reports no ad, which
     * decideBestAd then compares as an ordinary number.
     */
    private int ylhInterstitialEcpm = -1;
    private int ylhFeedEcpm = -1;
    /**
     * These two mean "this source has answered", not "has an ad": they become true on load and on
     * no-ad alike, and decideBestAd proceeds only when both are true.
     */
    private boolean interstitialReady = false;
    private boolean nativeReady = false;
    /**
     * Records the instance that claimed the static flag, so onDestroy of a duplicate that finished
     * early in onCreate (where this stays null) does not clear the flag of the live instance.
     */
    private AppCompatActivity hostActivity;
    /**
     * Compared in createInterstitial to decide reuse; it is only read once interstitialAd is
     * non-null, which happens after it has been assigned.
     */
    private String lastInterstitialId;

    /**
     * Once true, countdown ticks cancel themselves, onFinish does nothing and loadCsjFullScreen
     * refuses to start a request.
     */
    private boolean forceClosed = false;


    private int countA = 0;
    private int countB = 0;
    private int countC = 0;
    private int countD = 0;

    private String buildingName;
    private String roomUid;

    /**
     * Fallback round counter: even values try the YLH reward video, odd values the CSJ reward
     * video, and reaching 6 closes the screen.
     */
    private int loadRound = 0;



    /**
     * Time of the last accepted close-button click, used for a one-second debounce in onClick.
     */
    private long lastClickTime = 0;


    /**
     * Installed by showFeedAd on video-type native ads; when preloading is on, the cached callback
     * performs the attach and render that showFeedAd skipped.
     */
    private final NativeExpressMediaListener videoCacheListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
            LogUtil.d(TAG, "ylh_Feed onVideoCached");
            // Does nothing unless preloading is on and a view is held, so a late callback after
            // forceClose nulls the view is ignored.
            if (preloadEnabled && nativeExpressView != null) {
                // Clears any earlier view so the container holds only this ad.
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                adContainer.addView(nativeExpressView);
                // Shares the render-once flag with showFeedAd so the view is not rendered twice.
                if (feedRenderPending) {
                    nativeExpressView.render();
                    feedRenderPending = false;
                }
            }
         }

        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {

         }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            LogUtil.d(TAG, "ylh_Feed onVideoLoading");

        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
            LogUtil.d(TAG, "ylh_Feed onVideoReady");

        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {

         }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {

         }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            LogUtil.d(TAG, "ylh_Feed onVideoComplete");


         }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            LogUtil.d(TAG, "ylh_Feed onVideoError "+adError.getErrorMsg());

         }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

         }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

         }
    };

    /**
     * Position id that rewardVideoAd was created for; createRewardVideoAd reuses the existing
     * object only while it matches.
     */
    private String rewardAdId;
    protected boolean rewardLoaded;
    /**
     * Created lazily by getHandler on the main looper. releaseHandler nulls it, so the next
     * getHandler call returns a fresh handler with no pending tasks.
     */
    private Handler handler;

    // 跟踪CSJ是否已失败
    private boolean csjFailed = false;
    
    // 跟踪CSJ广告是否已加载和显示
    private boolean csjLoaded = false;
    private boolean csjShown = false;
    
    private boolean csjInitialized = false;
    // 重试计数器
    private int csjRetryCount = 0;
    // 缓存的CSJ ECPM值
    private double csjCachedEcpm = -1.0;


    /**
     * Only ever set to false, when createRewardVideoAd builds a new reward ad.
     */
    private boolean rewardStale;

    /**
     * Fallback chain after a YLH no-ad. Trace from 0: round 0 loads the YLH reward video and
     * becomes 1. Round 1 loads the CSJ reward, unless CSJ is blocked, in which case it moves to 2
     * and recurses into the YLH branch, which leaves 3. The counter is shared by the interstitial
     * and native no-ad callbacks, so each of them advances it.
     */
    private void loadAdByRound() {
        // Clears the inner views of any held native view before another ad format is tried.
        if (nativeExpressView != null) {
            nativeExpressView.removeAllViews();
        }
        LogUtil.d(TAG, "loadAdByRound " + loadRound);
            // Alternates sources by parity of the round counter.
            switch (loadRound % 2) {
                case 0:
                    loadRewardVideo();
                    break;
                case 1:
                    // Reads the last CSJ failure time; 86400000 ms is 24 hours, so CSJ stays
                    // blocked for one day after that time.
                    long failTime2 = (long) PrefsStore.getOauth("csj_fail_time", 0L);
                    if (System.currentTimeMillis() - failTime2 < 86400000L) {
                        LogUtil.d(TAG, "CSJ处于24小时禁用期内，跳过请求，切换到其他广告源");
                        // Skips CSJ for this round and moves straight to the next round instead of
                        // waiting for another no-ad callback.
                        loadRound++;
                        if (loadRound >= 6) {
                            forceClose(); // 达到最大轮次后关闭
                        } else {
                            loadAdByRound(); // 递归调用
                        }
                        // Returns here because the recursive call has already advanced and checked
                        // the counter; falling through would count the round twice.
                        return; // 直接返回，不重置计数器
                    }
                    loadCsjReward();
                    break;
            }
        loadRound++;
        // Caps the chain: after the sixth round the screen is closed whether or not an ad
        // appeared.
        if (loadRound >= 6) {
            forceClose();
        }
    }

    /**
     * Converts whatever numeric type the preference holds into a double. Stored Float 12.5 gives
     * 12.5, stored Integer 0 becomes -1 because non-positive values mean "unknown", and a read
     * error also gives -1. A value of any other type leaves the field unchanged.
     */
    private void loadCachedEcpm() {
        try {
            Object value = PrefsStore.getOauth("csj_cached_ecpm", -1.0d);
            if (value instanceof Double) {
                csjCachedEcpm = (double) value;
            } else if (value instanceof Float) {
                csjCachedEcpm = (float) value;
            } else if (value instanceof Integer) {
                csjCachedEcpm = (int) value;
            } else if (value instanceof Long) {
                csjCachedEcpm = (long) value;
            }
            
            if (csjCachedEcpm <= 0) {
                csjCachedEcpm = -1;
            }
            
            LogUtil.d(TAG, "加载缓存的CSJ ECPM值: " + csjCachedEcpm);
        } catch (Exception e) {
            LogUtil.e(TAG, "加载缓存CSJ ECPM值失败: " + e.getMessage());
            csjCachedEcpm = -1;
        }
    }

    /**
     * Only positive values are stored, so a zero or negative shown eCPM never overwrites the
     * cache. The -1.0 written in loadCsjFullScreen bypasses this method.
     */
    private void cacheCsjEcpm(double ecpm) {
        if (ecpm > 0) {
            try {
                PrefsStore.putOauth("csj_cached_ecpm", ecpm);
                LogUtil.d(TAG, "保存CSJ ECPM值到缓存: " + ecpm);
            } catch (Exception e) {
                LogUtil.e(TAG, "保存CSJ ECPM值到缓存失败: " + e.getMessage());
            }
        }
    }

    /**
     * Sends one click record to OpenApiClient.AddADRecord with the ad identifiers, the eCPM (in
     * both FinalEcpm and Ecpm), the user's default room ids and device details. The result is only
     * logged, and any exception while building the JSON is logged and swallowed so a click handler
     * never fails because of reporting.
     */
    private void reportAdClick(String platform, String adId, String adName, double ecpm) {
        LogUtil.d(TAG, "广告点击上报: 平台=" + platform + ", adId=" + adId + ", 名称=" + adName + ", ECPM=" + ecpm);
        JSONObject jsonObject = new JSONObject();
        try {
            // The user's phone number from ZghlMClient serves as the openId of the record.
            jsonObject.put("openId", ZghlMClient.getInstance().getUserPhone());
            jsonObject.put("isPost", true);
            jsonObject.put("prizeId", adId);
            jsonObject.put("prizeName", adName);
            jsonObject.put("platform", platform);
            jsonObject.put("FinalEcpm", ecpm);
            jsonObject.put("Ecpm", ecpm);
            jsonObject.put("project", projectUid);
            jsonObject.put("building", buildingUid);
            jsonObject.put("room", roomUid);
            // Device string is brand and model joined by an underscore.
            jsonObject.put("client_mobile", Build.BRAND + "_" + ZghlUtil.getModel());
            jsonObject.put("client_guid", AppUUID.getUUID());
            jsonObject.put("client_app_version", ZghlUtil.getAppVersionName());
            jsonObject.put("client_app_name",ZghlUtil.getPackage());
            jsonObject.put("client_os", Build.VERSION.RELEASE);
            jsonObject.put("net", DensityUtil.getNetworkType());
            OpenApiClient.getInstance().AddADRecord("prod", "guanggaotong", jsonObject, new ZghlStateListener() {
                @Override
                public void onError(int code, String msg) {
                    LogUtil.d(TAG, "广告点击上报失败："+code+" "+msg);
                }

                @Override
                public void onSuccess(int code, String data) {
                    LogUtil.d(TAG, "广告点击上报成功："+code+" "+data);

                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "准备广告点击上报数据时出错: " + e.getMessage());
        }
    }

    /**
     * Builds or reuses the interstitial, applies muted autoplay and the duration cap, then starts
     * loading. Only NumberFormatException is caught here; any other exception reaches the caller.
     */
    private void prepareInterstitialAd() {
        try {
            interstitialAd = createInterstitial();
            configureInterstitial();
            interstitialAd.loadAD();
        } catch (NumberFormatException e) {
            LogUtil.d(TAG, "ad size invalid.");
        }
    }

    /**
     * Wires the CSJ reward video events. A shown ad schedules a close 15 seconds later, and a
     * delivered reward closes the screen immediately, whichever comes first.
     */
    private void setRewardListener() {
        rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                LogUtil.d(TAG, "csj onADShow");
                // Limits how long the reward video can keep the screen open.
                getHandler().postDelayed(()->forceClose(),15000);
            }

            @Override
            public void onAdVideoBarClick() {
                LogUtil.d(TAG, "csj onAdVideoBarClick");
            }

            @Override
            public void onAdClose() {
                LogUtil.d(TAG, "csj onAdClose");
            }

            @Override
            public void onVideoComplete() {
                LogUtil.d(TAG, "csj onVideoComplete");

            }

            @Override
            public void onVideoError() {
                LogUtil.d(TAG, "csj onVideoError");

            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                LogUtil.d(TAG, "csj onRewardVerify "+rewardVerify+" "+rewardAmount+" "+rewardName+" "+code+" "+msg);
            }

            @Override
            public void onRewardArrived(boolean rewardValid, int rewardType, Bundle extraInfo) {
                LogUtil.d(TAG, "csj onRewardArrived "+rewardValid+" "+rewardType);
                // The reward ends the session at once; the pending 15-second close then finds the
                // activity already finishing.
                forceClose();
            }

            @Override
            public void onSkippedVideo() {
                LogUtil.d(TAG, "csj onSkippedVideo");

            }
        });
    }

    /**
     * Shows the YLH interstitial, falling back to the native feed when there is no interstitial
     * object or show() throws. Nothing is shown once the activity is finishing.
     */
    private void displayInterstitial() {
        if (isFinishing() || isDestroyed()) {
            LogUtil.d(TAG, "Activity is finishing or destroyed, cannot show ad");
            return;
        }
        if (interstitialAd == null) {
            LogUtil.e(TAG, "UnifiedInterstitialAD is null, cannot show ad");
            showFeedAd();
            return;
        }
        try {
            // Cleared before show() so decideBestAd cannot pick the interstitial a second time,
            // even if show() then fails.
            interstitialAvailable = false;
            interstitialAd.show(this);
        } catch (Exception e) {
            LogUtil.e(TAG, "Error showing interstitial ad: " + e.getMessage());
            showFeedAd();
        }
    }

    /**
     * Requests one YLH native express ad. A loaded ad records its eCPM and joins the decision in
     * decideBestAd; an empty result or no-ad marks native as reported and advances the fallback
     * chain instead.
     */
    private void loadAndBindNativeExpress() {
        try {
            adWidth = -1;
            adHeight = -2;
            nativeExpressAD = new NativeExpressAD(this, new ADSize(adWidth, adHeight), AppSettings.GDT_NATIVE_POS_ID, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.e(TAG, "ylh onNoAD " + adError.getErrorCode()+" "+adError.getErrorMsg()+" CONTENT_ID="+ AppSettings.GDT_NATIVE_POS_ID+" YLH_AppID="+AppSettings.GDT_APP_ID);
                    // Marks native as answered without setting an eCPM, so if the interstitial
                    // arrives later decideBestAd compares it against -1.
                    nativeReady = true;
                    loadAdByRound();
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {

                    if (list != null && !list.isEmpty()) {
                        // Takes the first ad of the list; only one was requested.
                        nativeExpressView = list.get(FIRST_ROUND - 1);
                        ylhFeedEcpm = nativeExpressView.getECPM();
                        LogUtil.d(TAG, "ylh nativeExpressAD ECPM="+ylhFeedEcpm);
                        nativeReady = true;
                        // Only triggers a decision; decideBestAd does nothing until the
                        // interstitial has also answered.
                        decideBestAd();
                    } else {
                        nativeReady = true;
                        loadAdByRound();
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    LogUtil.d(TAG, "ylh onRenderFail " );
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    LogUtil.d(TAG, "ylh onRenderSuccess " );
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    LogUtil.d(TAG, "ylh onADExposure " );
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    LogUtil.d(TAG, "ylh onADClicked 2");
                    // Reported with the eCPM captured when this ad loaded.
                    reportAdClick("YLH", AppSettings.GDT_NATIVE_POS_ID, "X", ylhFeedEcpm);
                    // Ends the screen two seconds after the click so the click can be handled
                    // first.
                    getHandler().postDelayed(()->forceClose(),2000);
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    LogUtil.d(TAG, "ylh onADClosed " );
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                }
            });

            // Options come from intent extras; with no intent or with "none_option" set,
            // buildVideoOption returns null and a muted-autoplay default is used.
            VideoOption option = buildVideoOption(getIntent());
            if (option != null) {
                nativeExpressAD.setVideoOption(option);
            } else {
                VideoOption.Builder builder = new VideoOption.Builder();
                builder.setAutoPlayMuted(true);
                option = builder.build();
                nativeExpressAD.setVideoOption(option);
            }
            // Video duration bounds passed to the SDK for this request: minimum 15, maximum 61.
            nativeExpressAD.setMinVideoDuration(15);
            nativeExpressAD.setMaxVideoDuration(61);
            // Requests FIRST_ROUND (one) ad with parameters tagged "native_express".
            nativeExpressAD.loadAD(FIRST_ROUND, AdParamUtil.buildLoadAdParams("native_express"));
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "ad size invalid." + e);
        }
    }

    /**
     * Schedules the CSJ full-screen attempt three seconds later on the main handler. If
     * cancelTimer or releaseHandler clears that handler first, the attempt is dropped.
     */
    private void initAdsConditionally() {
        getHandler().postDelayed(() -> {
            try {
                if (!isFinishing() && !isDestroyed()) {
                    // 检查CSJ是否处于24小时禁用期
                    long failTime = (long) PrefsStore.getOauth("csj_fail_time", 0L);
                    // While CSJ is blocked the interstitial is shown instead; with no
                    // interstitial, displayInterstitial in turn falls back to the feed.
                    if (System.currentTimeMillis() - failTime < 86400000L) {
                        LogUtil.d(TAG, "CSJ处于24小时禁用期内 ");
                        // CSJ处于禁用期，跳过CSJ初始化，尝试显示插屏或GDT广告
                        displayInterstitial();
                        return;
                    }
                    
                    // 如果CSJ没有失败，或者失败但重试次数小于1，则尝试加载
                    if (!csjFailed || csjRetryCount < 1) {
                        // Lets through a first attempt, or one retry after a failure;
                        // loadCsjFullScreen repeats the same check.
                        loadCsjFullScreen();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "Exception: " + e.getMessage());
            }
        }, 3000);
    }

    /**
     * Cancels the countdown and also removes every pending handler task, including delayed closes
     * and the delayed CSJ attempt. The handler object itself is kept.
     */
    private void cancelTimer() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "取消定时器异常: " + e.getMessage());
        }
    }

    /**
     * Drops all pending tasks and forgets the handler, so the next getHandler call creates a new
     * one.
     */
    private void releaseHandler() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "清理Handler异常: " + e.getMessage());
        }
    }

    /**
     * Central shutdown. It sets the flags first so timer ticks and CSJ loads stop, clears timers
     * and handler tasks, destroys the loaded ads, resets the ad state, and finishes 100 ms later.
     * The same delayed finish is posted if any step throws.
     */
    private void forceClose() {
        LogUtil.d(TAG, "forceClose");
        forceClosed = true;
        activeInstance = false;
        try {
            cancelTimer();
            releaseHandler();
            forceCloseAllAds();
            cleanupResources();
            // Because releaseHandler has just nulled the handler, getHandler builds a new one, so
            // this finish task is not wiped out by the earlier cleanup.
            getHandler().postDelayed(() -> {
                LogUtil.d(TAG, "isFinishing " + isFinishing());
                if (!isFinishing()) {
                    finish();
                }
            }, 100);
        } catch (Exception e) {
            LogUtil.e(TAG, "强制关闭过程中出错: " + e.getMessage());
            getHandler().postDelayed(() -> {
                LogUtil.d(TAG, "isFinishing " + isFinishing());
                if (!isFinishing()) {
                    finish();
                }
            }, 100);
        }
    }

    /**
     * Resets the readiness and display flags and empties the container; the eCPM fields and the ad
     * objects are left untouched here.
     */
    private void cleanupResources() {
        LogUtil.d(TAG, "cleanupResources");
        try {
            interstitialReady = false;
            nativeReady = false;
            interstitialOpened = false;
            interstitialAvailable = true;
            feedRenderPending = true;
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "清理资源时出错: " + e.getMessage());
        }
    }

    /**
     * Destroys the interstitial, the native view and the CSJ full-screen ad, each inside its own
     * try block so a failure on one does not stop the others, and nulls each reference afterwards.
     */
    private void forceCloseAllAds() {
        LogUtil.d(TAG, "forceCloseAllAds");
        try {
            if (interstitialAd != null) {
                try {
                    // close() is only called on an interstitial that actually opened; destroy()
                    // runs either way.
                    if (interstitialOpened) {
                        interstitialAd.close();
                        interstitialOpened = false;
                    }
                    interstitialAd.destroy();
                } catch (Exception e) {
                    LogUtil.e(TAG, "Error destroying UnifiedInterstitialAD: " + e.getMessage());
                }
                interstitialAd = null;
            }
            if (nativeExpressView != null) {
                try {
                    nativeExpressView.destroy();
                } catch (Exception e) {
                    LogUtil.e(TAG, "Error destroying NativeExpressADView: " + e.getMessage());
                }
                nativeExpressView = null;
            }
            if (fullScreenAd != null) {
                try {
                    // The CSJ full-screen ad is released through its mediation manager, when it
                    // has one.
                    MediationBaseManager manager = fullScreenAd.getMediationManager();
                    if (manager != null) {
                        manager.destroy();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "Error destroying TTFullScreenVideoAd: " + e.getMessage());
                }
                fullScreenAd = null;
            }
            if (adContainer != null) {
                try {
                    adContainer.removeAllViews();
                } catch (Exception e) {
                    LogUtil.e(TAG, "Error clearing container: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Error in forceCloseAllAds: " + e.getMessage());
        }
    }

    /**
     * Requests a CSJ full-screen video and shows it as soon as it is cached. Trace: the first
     * failure sets csjFailed; the next call raises the retry count to 1 and tries again; if that
     * fails too, every later call stops at the retry guard and clears the cached eCPM.
     */
    private void loadCsjFullScreen() {
        // No request is made after shutdown, or on an instance that does not hold the active flag.
        if (!activeInstance || forceClosed || isFinishing() || isDestroyed()) {
            LogUtil.d(TAG, "Activity不活跃或正在销毁，csjloadTTAdNative");
            return;
        }
        if (csjFailed && csjRetryCount >= 1) {
            LogUtil.d(TAG, "穿山甲广告已失败，不再重试");
            // Writes -1.0 so the next loadCachedEcpm reads "unknown" and decideBestAd no longer
            // prefers CSJ because of an old high value.
            PrefsStore.putOauth("csj_cached_ecpm", -1.0);
            return;
        }
        long failTime = (long) PrefsStore.getOauth("csj_fail_time", 0L);
        if (System.currentTimeMillis() - failTime < 86400000L) {
            LogUtil.d(TAG, "CSJ处于24小时禁用期内，跳过请求");
            return;
        }
        // A call after a failure counts as a retry.
        if (csjFailed) {
            csjRetryCount++;
            LogUtil.d(TAG, "穿山甲广告重试次数: " + csjRetryCount);
        }
        try {
            // Cleared before the request so only a new onError or exception marks this attempt as
            // failed.
            csjFailed = false;
            adNative = TTAdSdk.getAdManager().createAdNative(this);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            // Requests up to five ads for code id D at screen width, muted with volume 0 through
            // the mediation slot.
            AdSlot slot = new AdSlot.Builder().setCodeId(AppSettings.TT_AD_ID_D).setAdCount(5).setImageAcceptedSize(width, 0)
                    .setMediationAdSlot((new MediationAdSlot.Builder()).setMuted(true).setVolume(0f).build())
                    .build();
            adNative.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            LogUtil.e(TAG, "csj InterstitialFull onError code = " + code + " msg = " + message+" CSJ_CONTENT_ID="+AppSettings.TT_AD_ID_D+" CSJ_AppID="+ AppSettings.TT_APP_ID);
                            // Only records the failure; no fallback ad is started from here.
                            csjFailed = true;
                        }

                        @Override
                        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                            csjLoaded = true;
                            // Stores the ad, but showing waits for the cached callback.
                            fullScreenAd = ad;
                        }

                        @Override
                        public void onFullScreenVideoCached(TTFullScreenVideoAd fullAd) {
                            LogUtil.d(TAG, "csj InterstitialFull onFullScreenVideoCached");
                            csjLoaded = true;
                            fullScreenAd = fullAd;
                            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                @Override
                                public void onAdShow() {
                                    LogUtil.d(TAG, "csj InterstitialFull onAdShow");

                                }

                                @Override
                                public void onAdVideoBarClick() {
                                    LogUtil.d(TAG, "csj InterstitialFull onAdVideoBarClick 3");
                                    // Click reports here use the cached CSJ eCPM, which is -1 when
                                    // none is stored.
                                    reportAdClick("CSJ", AppSettings.TT_AD_ID_D, "F", csjCachedEcpm);
                                }

                                @Override
                                public void onAdClose() {
                                    LogUtil.d(TAG, "csj InterstitialFull onAdClose");

                                }

                                @Override
                                public void onVideoComplete() {
                                    LogUtil.d(TAG, "csj InterstitialFull onVideoComplete");

                                    // After a full play, reads the eCPM of the ad actually shown
                                    // and caches it for the next decideBestAd, where a value above
                                    // 5× BASE_AMOUNT makes CSJ the preferred source.
                                    MediationBaseManager manager = fullAd.getMediationManager();
                                    if (manager != null) {
                                        MediationAdEcpmInfo bestEcpm = manager.getShowEcpm();
                                        if (bestEcpm != null) {
                                            String s = bestEcpm.getEcpm();
                                            double ecpm = Double.parseDouble(s);
                                            LogUtil.d(TAG, "csj Ecpm: " + ecpm);

                                            cacheCsjEcpm(ecpm);
                                        }
                                    }

                                }

                                @Override
                                public void onSkippedVideo() {
                                    LogUtil.d(TAG, "csj InterstitialFull onSkippedVideo");

                                }
                            });

                            // Shown immediately once cached; no other code path shows the
                            // full-screen ad.
                            fullScreenAd.showFullScreenVideoAd(ADFullActivity.this);
                        }

                        @Override
                        public void onFullScreenVideoCached() {
                        }
                    });
        } catch (Exception e) {
            LogUtil.e(TAG, "加载穿山甲全屏视频广告异常: " + e.getMessage());
            csjFailed = true;
        }
    }

    /**
     * Returns the existing interstitial when it was made for the same position id. Otherwise it
     * closes and destroys the old one, then builds a new ad whose receive and no-ad callbacks feed
     * decideBestAd and loadAdByRound.
     */
    private UnifiedInterstitialAD createInterstitial() {
        String interstitialId = AppSettings.GDT_BANNER_POS_ID;
        // The null check comes first, so the equals call never runs while lastInterstitialId is
        // still unset.
        if (interstitialAd != null && lastInterstitialId.equals(interstitialId)) {
            return interstitialAd;
        }
        lastInterstitialId = interstitialId;
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAd = new UnifiedInterstitialAD(ADFullActivity.this, interstitialId, new UnifiedInterstitialADListener() {

            @Override
            public void onADReceive() {
                // Guards against the callback arriving after forceCloseAllAds has cleared the
                // field.
                if (interstitialAd == null) {
                    LogUtil.d(TAG, "ylh_InterstitialAD onADReceive " + interstitialAd);
                    return;
                }

                LogUtil.d(TAG, "ylh_InterstitialAD ECPM=" + interstitialAd.getECPM() + ", videoduration=" + interstitialAd.getVideoDuration() + ", adPatternType=" + interstitialAd.getAdPatternType() + ", testExtraInfo:" + interstitialAd.getExtraInfo().get("mp") + ", request_id:" + interstitialAd.getExtraInfo().get("request_id"));

                // The eCPM is stored before the ready flag, so decideBestAd always reads the value
                // for this ad.
                ylhInterstitialEcpm = interstitialAd.getECPM();
                interstitialReady = true;
                decideBestAd();
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.e(TAG, "ylh_InterstitialAD onNoAD adError " + adError.getErrorCode() + " " + adError.getErrorMsg()+" INTERSTITIAL_ID="+ AppSettings.GDT_BANNER_POS_ID+" YLH_AppID="+AppSettings.GDT_APP_ID);
                // Counts as an answer for decideBestAd, and also starts the fallback chain.
                interstitialReady = true;
                loadAdByRound();
            }

            @Override
            public void onADOpened() {
                LogUtil.d(TAG, "ylh_InterstitialAD onADOpened ");
                // Lets forceCloseAllAds know the ad must be closed before it is destroyed.
                interstitialOpened = true;
            }

            @Override
            public void onADExposure() {
                LogUtil.d(TAG, "ylh_InterstitialAD onADExposure ");
            }

            @Override
            public void onADClicked() {
                LogUtil.d(TAG, "ylh_InterstitialAD onADClicked 1");
                // ========================== 上报广告点击数据 ==========================
                reportAdClick("YLH", AppSettings.GDT_BANNER_POS_ID, "C", ylhInterstitialEcpm);
                // Reports the click, then closes the screen two seconds later.
                getHandler().postDelayed(() -> forceClose(), 2000);
            }

            @Override
            public void onADLeftApplication() {
                LogUtil.d(TAG, "ylh_InterstitialAD onADLeftApplication ");
            }

            @Override
            public void onADClosed() {
                LogUtil.d(TAG, "ylh_InterstitialAD onADClosed ");


            }


            @Override
            public void onRenderFail() {
                LogUtil.d(TAG, "ylh_InterstitialAD onRenderFail ");
            }

            @Override
            public void onRenderSuccess() {
                LogUtil.d(TAG, "ylh_InterstitialAD onRenderSuccess ");

            }

        });

        interstitialAd.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
                LogUtil.d(TAG, "ylh_InterstitialAD onVideoInit ");
            }

            @Override
            public void onVideoLoading() {
                LogUtil.d(TAG, "ylh_InterstitialAD onVideoLoading ");

            }

            @Override
            public void onVideoReady(long l) {

            }

            @Override
            public void onVideoStart() {
                LogUtil.d(TAG, "ylh_InterstitialAD onVideoStart ");

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoComplete() {
                LogUtil.d(TAG, "ylh_InterstitialAD onVideoComplete ");

            }

            @Override
            public void onVideoError(AdError adError) {
                LogUtil.d(TAG, "ylh_InterstitialAD onVideoError adError "+adError.getErrorMsg());

            }

            @Override
            public void onVideoPageOpen() {

            }

            @Override
            public void onVideoPageClose() {

            }

        });
        return interstitialAd;
    }

    /**
     * Lazily creates a main-looper handler, so posted tasks always run on the UI thread.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Loads the layout and initialises the ad SDKs before the single-instance check, so a
     * duplicate instance still does both and then finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_video_ad);
        ZgUIApplication.initAds(getApplication());

        if (activeInstance) {
            LogUtil.d(TAG, "检测到已有活跃实例，直接关闭");
            finish();
            return;
        }

        activeInstance = true;
        hostActivity = this;

        // Replaces any handler made earlier; the no-argument Handler uses the current thread's
        // looper, the main one in onCreate.
        handler = new Handler();

        countdownView = findViewById(R.id.tv_time);
        closeButton = findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);
        adContainer = findViewById(R.id.container);
        bestEcpmView = findViewById(R.id.tv_best_ecpm);
    }

    /**
     * Applies the shared view setup, and a bid eCPM of 300 when bidding is enabled.
     */
    private void configureFeedView(NativeExpressADView view) {
        AdViewHelper.setupAdView(view);
        if (AdParamUtil.isBidEnabled() ) {
            view.setBidECPM(300);
        }
    }

    /**
     * Muted autoplay and a maximum video duration of 60 for the interstitial.
     */
    private void configureInterstitial() {
        VideoOption option = new VideoOption.Builder().setAutoPlayMuted(true).build();
        interstitialAd.setVideoOption(option);
        interstitialAd.setMaxVideoDuration(60);
    }

    /**
     * Counts down the given seconds, ticking once a second. While more than 10 s remain, it shows elapsed
     * time as 00:SS; after that, remaining seconds plus a text. Example with seconds = 12: a first tick
     * with secondsLeft = 11 shows 00:01; from secondsLeft = 10 down the remaining seconds are shown.
     */
    private void startCountdown(final int seconds) {
        // Ticks every 1000 ms over seconds × 1000 ms; initData starts it with 12, so the screen
        // closes after 12 seconds unless something closes it first.
        countDownTimer = new CountDownTimer(seconds * 1000L,
                1000) {
            private long secondsLeft;

            public void onTick(final long millisUntilFinished) {
                // Stops on the first tick after shutdown; cancelTimer also clears pending handler
                // tasks.
                if (forceClosed || isFinishing() || isDestroyed()) {
                    LogUtil.d(TAG, "Activity状态异常或mTvtime为null，取消倒计时更新");
                    cancelTimer();
                    return;
                }
                
                if (countdownView == null) {
                    LogUtil.d(TAG, "Activity状态异常或mTvtime为null，取消倒计时更新");
                    cancelTimer();
                    return;
                }
                
                // Integer division floors the remaining time, so 10999 ms counts as 10 and
                // switches to the remaining-time text.
                if ((secondsLeft = (millisUntilFinished / 1000)) > 10) {
                    String text = seconds - secondsLeft < 10 ? "00:0" : "00:";
                    countdownView.setText(text + (seconds - secondsLeft));
                } else {
                    // Remaining seconds followed by a resource string.
                    countdownView.setText(secondsLeft + getStringByID(R.string.call_auto_hangup));
                }
            }

            // Time is up: the screen closes through the same path as every other timeout.
            public void onFinish() {
                if (!forceClosed && !isFinishing() && !isDestroyed()) {
                    if (!isFinishing()) {
                        forceClose();
                    }
                } else {
                    LogUtil.d(TAG, "Activity状态异常，取消倒计时结束处理");
                }

            }
        }.start();
    }

    /**
     * Acts only after both YLH sources have answered. The support phone and a cached CSJ eCPM
     * above 5× BASE_AMOUNT go straight to CSJ; equal YLH values pick at random; otherwise the
     * higher YLH ad is shown. For example, with minEcpm at 100, feed 90 against interstitial 60
     * shows the feed and also schedules CSJ.
     */
    private void decideBestAd() {
        if (interstitialReady && nativeReady) {
            loadCachedEcpm();
            LogUtil.d(TAG, "插屏ECPM="+ylhInterstitialEcpm+" 信息流ECPM="+ylhFeedEcpm+" CsjEcpm="+csjCachedEcpm);
            try {
                // If the user phone is null this throws, and the catch below falls back to the
                // feed.
                if (ZghlMClient.getInstance().getUserPhone().equals(AppSettings.supportPhone)) {
                    initAdsConditionally();
                    return;
                }
                
                // A strong cached CSJ result skips showing either YLH ad.
                if (csjCachedEcpm > AppSettings.BASE_AMOUNT *5) {
                    initAdsConditionally();
                }
                else if (ylhInterstitialEcpm == ylhFeedEcpm) {
                    // Equal values (both -1 included) draw from 0 to 4: 0 shows the feed, 1 the
                    // interstitial, 2 the CSJ attempt, and 3 or 4 show nothing, leaving the
                    // countdown to close the screen.
                    showBestEcpm(ylhInterstitialEcpm, "YLH");
                    int rand = (int) (Math.random() * 5);
                    switch (rand) {
                        case 0:
                            showFeedAd();
                            break;
                        case 1:
                            displayInterstitial();
                            break;
                        case 2:
                            initAdsConditionally();
                            break;
                    }
                }else if (ylhInterstitialEcpm > ylhFeedEcpm) {
                    // The interstitial wins, but is shown only if it has not been used yet and
                    // AdParamUtil agrees given its validity; otherwise the feed is shown.
                    showBestEcpm(ylhInterstitialEcpm, "YLH");
                    if (interstitialAvailable &&
                            AdParamUtil.shouldShowInterstitial(feedAttempted, interstitialAd != null && interstitialAd.isValid(), true)) {
                        displayInterstitial();
                    } else {
                        showFeedAd();
                    }
                    if (ylhInterstitialEcpm< minEcpm) {
                        initAdsConditionally();
                    }
                } else {
                    // Reached when the feed value is higher; it also covers an interstitial stuck
                    // at -1 after a no-ad.
                    showBestEcpm(ylhFeedEcpm, "YLH");
                    showFeedAd();
                    if (ylhFeedEcpm < minEcpm) {
                        initAdsConditionally();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "Exception: " + e.getMessage());
                showFeedAd();
            }
        }
    }

    /**
     * Puts the native view into the container on the UI thread. Any failure, including the case
     * where no native ad loaded, is caught and only logged.
     */
    private void showFeedAd() {
        feedAttempted = true;
        feedRenderPending = true;

            // Posted to the UI thread because the callers include SDK callbacks.
            runOnUiThread(() -> {
                try {
                    if (nativeExpressView != null && nativeExpressView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) nativeExpressView.getParent()).removeView(nativeExpressView);
                    }
                    // Detaches the view from any earlier parent, makes the container visible and
                    // empties it so exactly one ad view ends up inside.
                    if (adContainer.getVisibility() != View.VISIBLE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                    if (adContainer.getChildCount() > 0) {
                        adContainer.removeAllViews();
                    }
                    nativeExpressView.setNegativeFeedbackListener(COMPLAIN_LISTENER);
                    configureFeedView(nativeExpressView);

                    // Download confirmation is attached only when enabled in AdSettings.
                    if (AdSettings.downloadConfirmEnabled) {
                        nativeExpressView.setDownloadConfirmListener(AdSettings.downloadConfirmListener);
                    }

                    // 2 为视频类广告
                    if (nativeExpressView.getBoundData() != null && nativeExpressView.getBoundData().getAdPatternType() == 2) {
                        // Video ads get the cache listener, and with preloading on they are added
                        // later from onVideoCached.
                        nativeExpressView.setMediaListener(videoCacheListener);
                        if (preloadEnabled) {
                            nativeExpressView.preloadVideo();
                        }
                    } else {
                        // Non-video ads cannot be preloaded, so they always take the immediate
                        // add-and-render path below.
                        preloadEnabled = false;
                    }

                    if (!preloadEnabled) {
                        adContainer.addView(nativeExpressView);
                        if (feedRenderPending) {
                            nativeExpressView.render();
                            feedRenderPending = false;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, "ylh_Feed loadAndBindFeedAd error:" + e.toString());
                }
            });
    }

    /**
     * Shows the eCPM rounded to whole units on screen; without the view it logs two decimals and
     * the platform. The platform is used only in that log.
     */
    private void showBestEcpm(double ecpm, String platform) {
        if (bestEcpmView!=null) {
            String ecpmStr = String.format("%.0f", ecpm);
            bestEcpmView.setText(ecpmStr);
        }else {
            LogUtil.d(TAG, "Best ECPM Display: " + String.format("%.2f", ecpm) + " (" + platform + ")");
        }
    }

    /**
     * Closes through finish() directly, not forceClose, so the ad teardown happens in onDestroy.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close) {
            if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
                long currentTime = System.currentTimeMillis();
                // Clicks less than 1000 ms after the last accepted one are ignored.
                if (currentTime - lastClickTime < 1000) {
                    LogUtil.d(TAG, "检测到短时间重复点击，忽略本次点击");
                    return;
                }
                lastClickTime = currentTime;
                LogUtil.d(TAG, "用户点击关闭按钮");
                finish();
            }
            else {
                LogUtil.d(TAG, "关闭按钮不可见，忽略点击");
            }
        }
    }

    /**
     * Consumes the back key and closes 500 ms later. Other keys return false without calling the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.d(TAG, "KEYCODE_BACK");
            getHandler().postDelayed(() -> forceClose(), 500);
            return true;
        }
        return false;
    }

    @Override
    public void setRootView() {

    }

    @Override
    public void initView() {

    }

    /**
     * Reads the default room ids used in click reports. Both YLH ads load only when push is ready;
     * the 12-second countdown starts either way, so without ads the screen simply times out.
     */
    @Override
    public void initData() {
        projectUid = ZghlMClient.getInstance().getDefRoomProjectUID();
        buildingUid = ZghlMClient.getInstance().getDefRoomBuildingUID();
        roomUid = ZghlMClient.getInstance().getDefRoomUid();

        if (AppSettings.pushReady) {
            prepareInterstitialAd();
            loadAndBindNativeExpress();
        }
        
        startCountdown(12);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears the static flag only if this instance set it, then tears down the timers, handler and
     * ads the same way forceClose does, without scheduling a finish.
     */
    @Override
    protected void onDestroy() {
        if (hostActivity == this) {
            activeInstance = false;
        }
        forceClosed = true;
        cancelTimer();
        releaseHandler();
        forceCloseAllAds();
        super.onDestroy();
    }

    /**
     * The YLH reward video is shown as soon as it loads; a reward object that has since been
     * cleared is skipped.
     */
    @Override
    public void onADLoad() {
        try {
            if (rewardVideoAd == null) {
                LogUtil.d(TAG, "ylh onADLoad: mRewardVideoAD is null, skip.");
                return;
            }
            LogUtil.d(TAG, "ylh ECPM: " + rewardVideoAd.getECPM()
                    + " Type=" + rewardVideoAd.getRewardAdType());
            if (AdSettings.downloadConfirmEnabled) {
                rewardVideoAd.setDownloadConfirmListener(AdSettings.downloadConfirmListener);
            }
            rewardLoaded = true;
            rewardVideoAd.showAD();
        } catch (Exception e) {
            LogUtil.e(TAG, "onADLoad Exception " + e);
        }
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADShow() {
        LogUtil.d(TAG, "ylh onADShow");
    }

    @Override
    public void onADExpose() {

    }

    /**
     * Once the YLH reward is granted, a CSJ reward video is requested next.
     */
    @Override
    public void onReward(Map<String, Object> map) {
        loadCsjReward();
    }

    /**
     * A YLH reward click closes the screen two seconds later.
     */
    @Override
    public void onADClick() {
        LogUtil.d(TAG, "ylh onADShow");
        getHandler().postDelayed(()->forceClose(),2000);
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onADClose() {

    }

    /**
     * A YLH reward error falls back to the CSJ reward video.
     */
    @Override
    public void onError(AdError adError) {
        loadCsjReward();
    }

    /**
     * Loads and immediately shows a CSJ reward video for code id A, muted. It does nothing during
     * the 24-hour block, and a load error ends the screen.
     */
    private void loadCsjReward() {
        long failTime = (long) PrefsStore.getOauth("csj_fail_time", 0L);
        if (System.currentTimeMillis() - failTime < 86400000L) {
            LogUtil.d(TAG, "CSJ处于24小时禁用期内，跳过请求");
            return;
        }
        
        TTAdNative rewardNative = TTAdSdk.getAdManager().createAdNative(ADFullActivity.this);
        
        // Orientation value 1 and a muted, zero-volume mediation slot.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(AppSettings.TT_AD_ID_A)
                .setOrientation(1)
                .setMediationAdSlot((new MediationAdSlot.Builder()).setMuted(true)
                        .setVolume(0f)
                        .build())
                .build();

        rewardNative.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.d(TAG, "csj onError: "+code+" "+msg);
                forceClose();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The field must be set before setRewardListener, which reads it.
                rewardAd = ad;
                ad.getMediationManager();
                setRewardListener();
                rewardAd.showRewardVideoAd(ADFullActivity.this);
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {

            }

            @Override
            public void onRewardVideoCached() {

            }
        });

    }

    /**
     * Starts the YLH reward video and resets rewardLoaded until onADLoad runs; without an ad
     * object it goes to CSJ instead.
     */
    private void loadRewardVideo() {
        rewardAdId = AppSettings.GDT_REWARD_POS_ID;
        RewardVideoAD ad = createRewardVideoAd();
        rewardVideoAd = ad;
        if (ad != null) {
            rewardLoaded = false;
            ad.loadAD();
        }else {
            loadCsjReward();
        }
    }

    /**
     * Reuses the current reward ad when it was built for the same position id. Otherwise it
     * creates one with this activity as listener, a logging complaint listener and "reward_video"
     * load parameters.
     */
    protected RewardVideoAD createRewardVideoAd() {
        String posId = AppSettings.GDT_REWARD_POS_ID;
        RewardVideoAD ad;
        if (rewardVideoAd != null && posId.equals(rewardAdId)) {
            ad = rewardVideoAd;
        } else {
            ad = new RewardVideoAD(ADFullActivity.this, posId, this, false);
            ad.setNegativeFeedbackListener(new NegativeFeedbackListener() {
                @Override
                public void onComplainSuccess() {
                    LogUtil.d(TAG, "Ylh onComplainSuccess");
                }
            });
            ad.setLoadAdParams(AdParamUtil.buildLoadAdParams("reward_video"));
            rewardAdId = posId;
            rewardStale = false;
        }
        return ad;
    }

    /**
     * Builds video options from intent extras. It returns null for a null intent or when
     * "none_option" is true; otherwise the "network" extra (default 1) sets the autoplay policy
     * and "mute" (default true) sets muted autoplay.
     */
    public static VideoOption buildVideoOption(Intent intent) {
        if (intent == null) {
            return null;
        }
        boolean noOption = intent.getBooleanExtra("none_option", false);
        VideoOption option = null;
        if (!noOption) {
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(intent.getIntExtra("network", 1));
            builder.setAutoPlayMuted(intent.getBooleanExtra("mute", true));
            option = builder.build();
        }
        return option;
    }

}
