/*
 * Runs a rewarded-video task screen. It fetches a task list and the user's completion records,
 * merges the tasks with progress kept in PrefsStore, and on a task tap loads reward videos from
 * YLH and CSJ. loadAd resets the bid state and starts a loader; each load result goes through
 * handlePlatformLoaded or handlePlatformFailed under bidLock, and either enough loads or a
 * 6-second timer calls showAdFromHighestBidder, which shows the ready ad with the higher ECPM. A
 * reward callback from either SDK calls handleReward, which turns that ECPM into points through
 * getRewardTier and discountReward, shows RewardDialog, credits the current task, saves progress
 * and reports the reward and any completed task. Per-platform daily show counts live both in
 * fields and in date-suffixed PrefsStore keys, and these counts, failCounts and csjEcpmLast steer
 * which platform each new round loads.
 */
package com.fenlanor.openui.ui.main;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.AppUUID;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.ZghlUtil;
import com.fenlanor.mclient.util.PrefsStore;
import com.fenlanor.openui.R;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.ZgUIApplication;
import com.fenlanor.openui.adapter.HighlightArrayAdapter;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.TaskAdBean;
import com.fenlanor.openui.beans.TaskProgress;
import com.fenlanor.openui.beans.ThirdPartBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.RewardDialog;
import com.fenlanor.openui.utils.AdParamUtil;
import com.fenlanor.openui.utils.AdSettings;
import com.fenlanor.openui.utils.AdViewHelper;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.GlideImageLoader;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.wxapi.OpenApiClient;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * 广告活动
 */
public class ADRewardActivity extends BaseActivity implements View.OnClickListener,
        RewardVideoADListener, AdapterView.OnItemSelectedListener {
    // 常量定义
    private static final String TAG = ADRewardActivity.class.getSimpleName();
    /**
     * PrefsStore key under which saveProgress writes, and loadProgress reads, one JSON object
     * holding every task's progress keyed by task id.
     */
    private static final String ALL_TASK_PROGRESS = "all_task_progress";

    /**
     * Fallback ECPM for YLH: handlePlatformLoaded uses it when the reported price is not positive,
     * and getPlatformEcpm uses it when ylhEcpm is 0 or less, so a reward still maps to a tier (980
     * gives 98 points).
     */
    private static final int MAJOR_PLATFORM_ECPM_TARGET = 980;
    private static final int MINOR_PLATFORM_ECPM_TARGET = 960;
    /**
     * Fallback ECPM that getPlatformEcpm returns for CSJ when csjEcpm is not positive; 999.9
     * becomes 99 reward points after truncation in getRewardTier.
     */
    private static final double NO_BID_PLATFORM_VALUE = 999.9;

    /**
     * Progress entries for the tasks in taskAdList, rebuilt in server order by syncProgress;
     * handleReward mutates the entry for currentTaskId and saveProgress persists the whole list.
     */
    private final List<TaskProgress> progressList = new ArrayList<>();
    /**
     * Tasks parsed from the server; also the data set of taskAdapter, so row positions follow this
     * list's order.
     */
    private final List<TaskAdBean> taskAdList = new ArrayList<>();
    private CommonAdapter<TaskAdBean> taskAdapter;
    // 奖励弹窗
    private RewardDialog rewardDialog;
    private String projectUid;
    private String buildingUid;
    private String roomUid;
    private String userPhone;
    /**
     * Adapter position of the tapped task row, refreshed with notifyItemChanged after a reward is
     * credited.
     */
    private int currentPosition;

    private static final int REWARD_DIALOG_ECPM = 960;
    private static final int AD_CASH_OUT_ECPM = 960;
    private static final int REWARD_BASE_ECPM = 960;
    private static final String KEY_DAILY_AD_SHOW_COUNT = "daily_ad_show_count";
    /**
     * Holds the date restoreDailyCounts last saw, so a change of local day can be detected at
     * startup.
     */
    private static final String KEY_LAST_SHOW_DATE = "last_show_date";
    /**
     * The YLH and CSJ prefixes are completed with getToday(), so each day has its own key and a
     * new day starts from the default 0.
     */
    private static final String KEY_YLH_DAILY_COUNT = "ylh_daily_count_";
    private static final String KEY_CSJ_DAILY_COUNT = "csj_daily_count_";
    private static final int MAX_FAILURE_COUNT = 4;
    /**
     * Limit for retryCount in loadAd: calls 1 to 33 since the last successful show start a round,
     * and the 34th finds 33 > 32, resets the counter and stops.
     */
    private static final int MAX_PUSH_RETRY = 32;
    /**
     * Number of load results counted in the current bid round; reset in loadAd, incremented in
     * handlePlatformLoaded, and the round ends early once it reaches 4.
     */
    private final AtomicInteger loadedCount = new AtomicInteger(0);
    /**
     * Guards biddingCompleted, loadedCount updates and failCounts, so only the first caller of
     * showAdFromHighestBidder in a round gets past its biddingCompleted check.
     */
    private final Object bidLock = new Object();
    /**
     * Reset to 0 after a successful show and when the limit in loadAd trips.
     */
    private int retryCount = 0; // 记录广告加载次数
    private int messageIndex = 0; // 记录当前播放的消息索引
    private Handler messageHandler = new Handler(Looper.getMainLooper()); // 用于播放消息的Handler
    private Runnable messageRunnable; // 用于播放消息的Runnable
    private List<String> messageList = new ArrayList<>(); // 存储消息列表

    // --- 控件定义 ---
    private EditText positionIdEdit;
    private Spinner idSpinner;
    private ImageView closeImage;
    private ImageView adImage;
    private TextView emptyView;
    private TextView countText, ylhCountText, csjCountText, bdCountText, ksCountText, countStateText;
    private TextView taskStateText, projectStateText;
    private Button showAdButton;
    private RecyclerView taskRecycler;
    private HighlightArrayAdapter spinnerAdapter;
    private FrameLayout fragmentContainer;

    // --- 广告与状态变量 ---
    private RewardVideoAD ylhRewardAd;
    private TTRewardVideoAd csjRewardAd;
    protected String placementName, placementId;
    protected boolean adLoaded, adShowing;
    /**
     * Platform chosen by the last bid ("YLH" or "CSJ"); handleReward uses it to pick the ECPM, the
     * validity check and the slot id, so it must be set before any reward callback.
     */
    private String currentPlatform = "";
    /**
     * Checkbox state the cached YLH ad was built with; getRewardVideoAD builds a new ad when the
     * checkbox differs from it.
     */
    private boolean volumeOn;
    /**
     * Placement id the cached YLH ad was built with, compared in getRewardVideoAD.
     */
    private String ylhPosId;
    /**
     * Task that rewards are credited to; syncProgress defaults it to the first task and a row tap
     * replaces it.
     */
    private String currentTaskId;
    private int taskRecordCount = 0; // 任务完成次数
    /**
     * Cleared in onDestroy; onADLoad checks it through isAdActive and ignores loads that finish
     * afterwards.
     */
    private volatile boolean adActive = true; // 整个Activity是否活跃
    /**
     * Set once per round by whichever of the timeout or handlePlatformLoaded reaches
     * showAdFromHighestBidder first; loadAd clears it for the next round.
     */
    private volatile boolean biddingCompleted = false; // 本次竞价流程是否完成

    /**
     * Runs the 6-second bid timeout; its queue is cleared when a round ends and in onDestroy.
     */
    private final Handler bidHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of handleReward until the next show or CSJ close, so a second reward
     * callback for the same view gets the error dialog instead of a second payout.
     */
    private boolean rewardProcessed = false;
    /**
     * Last CSJ ECPM seen in a reward callback, starting at twice BASE_AMOUNT; it decides whether
     * loadAd goes straight to CSJ, whether CSJ loads are attempted, and is the price fed to
     * boostCsjEcpm.
     */
    private double csjEcpmLast = AppSettings.BASE_AMOUNT * 2.0;
    /**
     * Per-round ECPMs; loadAd zeroes ylhEcpm and csjEcpm so values from an earlier round do not
     * count as new bids.
     */
    private double ylhEcpm = 0, ylhRawEcpm = 0, csjEcpm = 0, ltEcpm = 0, ksEcpm = 0, bdEcpm = 0, mtEcpm = 0, bestEcpm = 0;

    // 各平台今日展示次数
    private int ylhShowCount = 0, csjShowCount = 0, ksShowCount = 0, bdShowCount = 0, mtShowCount = 0;
    /**
     * isDailyLimitReached compares the stored count with >=, so after five recorded YLH shows
     * today further YLH loads are skipped.
     */
    private int ylhDailyLimit = 5; // 优量汇每日展示上限
    private int csjDailyLimit = 5; // 穿山甲每日展示上限
    private String lastShownPlatform = "";
    private boolean ksEnabled = false;
    /**
     * Load failures per platform name, merged in handlePlatformFailed; initData seeds YLH and CSJ
     * with 0 and the counter taps in onClick reset entries.
     */
    private Map<String, Integer> failCounts = new HashMap<>();

    private int ylhDailyShows = 0;
    private int csjDailyShows = 0;
    private int ksDailyShows = 0;
    private int bdDailyShows = 0;
    private int mtDailyShows = 0;

    /**
     * 根据广告价值生成奖励档位
     *
     * @param cashOutPrice
     */
    private RewardTier getRewardTier(double cashOutPrice) {
        int rewardAmount;
        String message;
        // Points are a truncated tenth of the ECPM and the message comes from the first threshold
        // reached, checked from high to low; e.g. 4500 gives 450 points with the 4000-band
        // message, and 999.9 gives 99 with the lowest one.
        rewardAmount = (int) (cashOutPrice * 0.1);
        if (cashOutPrice >= 60000) {
            message = "哇哦,超酷的！";
        } else if (cashOutPrice >= 40000) {
            message = "哇哦,太酷了！";
        } else if (cashOutPrice >= 20000) {
            message = "哇哦,劲爆了！";
        } else if (cashOutPrice >= 10000) {
            message = "好劲爆啊！";
        } else if (cashOutPrice >= 6000) {
            message = "好极了！";
        } else if (cashOutPrice >= 4000) {
            message = "真的好！";
        } else if (cashOutPrice >= 2000) {
            message = "不错哦！";
        } else if (cashOutPrice >= 1000) {
            message = "一般般！";
        } else {
            message = "继续加油！";
        }
        return new RewardTier(rewardAmount, message);
    }

    /**
     * 公共奖励上报方法
     *
     * @param adId       广告ID
     * @param finalEcpm  最终ECPM
     * @param ecpm       奖励ECPM
     * @param rewardName 奖励名称
     */
    private void reportAdReward(String platform, String adId, double finalEcpm, double ecpm, String rewardName, boolean isSuccess) {
        // 记录广告奖励验证信息
        LogUtil.d(TAG, "广告奖励验证: 平台=" + platform + ", adId=" + adId + ", 名称=" + rewardName +
                ", FinalEcpm=" + finalEcpm + ", ECPM=" + ecpm + ", 成功=" + isSuccess);
        // Builds one ad-view record with user, room and device fields and sends it with
        // AddADRecord; the result is only logged, so a failed upload is not retried.
        JSONObject datas = new JSONObject();
        try {
            datas.put("openId", userPhone);
            datas.put("isPost", true);
            datas.put("prizeId", adId);
            datas.put("prizeName", rewardName);
            datas.put("platform", platform);
            datas.put("FinalEcpm", finalEcpm);
            datas.put("Ecpm", ecpm);
            datas.put("project", projectUid);
            datas.put("building", buildingUid);
            datas.put("room", roomUid);
            datas.put("client_mobile", Build.BRAND + "_" + ZghlUtil.getModel());// 用户手机端标识
            datas.put("client_guid", AppUUID.getUUID());
            datas.put("client_app_version", ZghlUtil.getAppVersionName());
            datas.put("client_app_name", ZghlUtil.getPackage());
            datas.put("client_os", Build.VERSION.RELEASE);
            datas.put("net", DensityUtil.getNetworkType());
            // 创建AddADRecord记录
            OpenApiClient.getInstance().AddADRecord("prod", "guanggaotong", datas, new ZghlStateListener() {
                @Override
                public void onError(int code, String message) {
                    LogUtil.d(TAG, "AddADRecord 失败：" + code + " " + message);
                }

                @Override
                public void onSuccess(int code, String message) {
                    LogUtil.d(TAG, "AddADRecord 成功：" + code + " " + message);
                }
            });
        } catch (Exception e) {
            // Only a throw while building the payload or calling the client ends up here;
            // handleReward has already credited the task by the time this runs.
            LogUtil.e(TAG, "准备广告奖励上报数据时出错: " + e.getMessage());
        }
    }

    /**
     * 获取或创建优量汇激励视频广告
     *
     * @return
     */
    protected RewardVideoAD getRewardVideoAD() {
        // Returns the cached YLH ad while its placement and checkbox state match, otherwise builds
        // a new one with this activity as listener, so the RewardVideoADListener callbacks below
        // fire for it.
        String newPosId = AppSettings.GDT_INTERSTITIAL_POS_ID;
        CheckBox cbHighBid = (CheckBox) findViewById(R.id.volume_on_checkbox);
        // The checkbox state is passed as the last RewardVideoAD constructor argument and
        // remembered in volumeOn for the reuse test.
        boolean videoMute = cbHighBid.isChecked();
        RewardVideoAD rewardVideoAD;
        // loadYlhAd sets ylhPosId to the same placement before calling here, so on that path reuse
        // depends on an existing ad and an unchanged checkbox.
        if (ylhRewardAd != null && newPosId.equals(ylhPosId) && videoMute == volumeOn) {
            rewardVideoAD = ylhRewardAd;
        } else {
            rewardVideoAD = new RewardVideoAD(this, newPosId, this, videoMute);
            rewardVideoAD.setNegativeFeedbackListener(new NegativeFeedbackListener() {
                @Override
                public void onComplainSuccess() {
                    LogUtil.d(TAG, "Ylh onComplainSuccess");
                }
            });
            rewardVideoAD.setLoadAdParams(AdParamUtil.buildLoadAdParams("reward_video"));
            ylhPosId = newPosId;
            volumeOn = videoMute;

        }
        return rewardVideoAD;
    }

    /**
     * 优量汇广告加载后的竞价设置
     */

    private void prepareYlhBid(RewardVideoAD rewardVideoAD) {
        // Called from onADLoad after the ECPM is read; reports the load and, when AdParamUtil
        // enables bidding, gives the ad a fixed bid ECPM of 500.
        AdViewHelper.reportLoaded(rewardVideoAD);
        if (AdParamUtil.isBidEnabled()) {
            rewardVideoAD.setBidECPM(500);
        }
    }

    /**
     * 保存任务进度
     */

    private void saveProgress(List<TaskProgress> progressList) {
        // Each entry is stored under its taskId with its list position as sortIndex, so
        // loadProgress can restore the list order regardless of the JSON key order; two entries
        // with the same taskId leave only the later one.
        try {
            JSONObject root = new JSONObject();
            int index = 0;
            for (TaskProgress progress : progressList) {
                JSONObject item = new JSONObject();
                item.put("taskId", progress.taskId);
                item.put("taskName", progress.taskName);
                item.put("totalEcpm", progress.totalEcpm);
                item.put("currentEcpm", progress.currentEcpm);
                item.put("lastUpdatedDate", progress.lastUpdatedDate);
                item.put("isSubmitted", progress.isSubmitted);
                item.put("sortIndex", index++);
                root.put(progress.taskId, item);
            }
            // On any exception the error is logged and nothing new is written, so the previously
            // saved value stays.
            PrefsStore.putOauth(ALL_TASK_PROGRESS, root.toJSONString());
        } catch (Exception e) {
            LogUtil.e(TAG, "保存进度失败" + e);
        }
    }

    /**
     * 设置穿山甲激励视频交互监听
     */
    private void setCsjInteractionListener() {
        // Registered just before each CSJ show so the callbacks act on the ad being shown; of
        // these callbacks only onAdClose and onRewardArrived change state.
        csjRewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                LogUtil.d(TAG, "csj onADShow");
            }

            @Override
            public void onAdVideoBarClick() {
                LogUtil.d(TAG, "csj onAdVideoBarClick");
            }

            @Override
            public void onAdClose() {
                LogUtil.d(TAG, "csj onAdClose");
                // Clearing the flag on close lets the next reward callback through handleReward
                // again.
                rewardProcessed = false;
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
                LogUtil.d(TAG, "csj onRewardVerify " + rewardVerify + " " + rewardAmount + " " + rewardName + " " + code + " " + msg);
            }

            @Override
            public void onSkippedVideo() {
                LogUtil.d(TAG, "csj onSkippedVideo");
            }

            @Override
            public void onRewardArrived(boolean rewardValid, int rewardType, Bundle extraInfo) {
                LogUtil.d(TAG, "csj onRewardArrived " + rewardValid + " " + rewardType);
                // Invalid rewards are only logged. For a valid one, an "ecpm" extra replaces both
                // csjEcpm and csjEcpmLast before handleReward reads getPlatformEcpm("CSJ"), so the
                // payout uses the reported value, e.g. a bid-time 18000 becomes a reported 12000;
                // a non-numeric extra throws NumberFormatException out of this callback.
                if (rewardValid) {
                    if (extraInfo.containsKey("ecpm")) {
                        LogUtil.d(TAG, "csj onRewardArrived " + extraInfo.containsKey("ecpm"));
                        csjEcpm = Double.parseDouble(Objects.requireNonNull(extraInfo.getString("ecpm")));
                        csjEcpmLast = csjEcpm;
                    }
                    handleReward();
                }
            }

        });
    }

    private void reportTaskCompleted(TaskProgress taskProgres) {
        // Tasks already marked submitted are not posted again; syncProgress clears isSubmitted
        // when the stored date is not today.
        if (taskProgres.isSubmitted) {
            LogUtil.d(TAG, "任务已提交，跳过重复记录");
            return;
        }
        // A null currentTaskId adopts the reported task; any other mismatch drops the report with
        // an error log.
        if (currentTaskId == null) {
            currentTaskId = taskProgres.taskId;
        }
        if (!taskProgres.taskId.equals(currentTaskId)) {
            LogUtil.e(TAG, "任务ID不匹配！当前: " + currentTaskId + ", 上报: " + taskProgres.taskId);
            return;
        }
        LogUtil.d(TAG, "上报详情 => 任务ID: " + taskProgres.taskId +
                " 顺序: " + indexOfTask(taskProgres.taskId) +
                " 名称: " + taskProgres.taskName +
                " 进度: " + taskProgres.currentEcpm + "/" + taskProgres.totalEcpm +
                " 状态: " + taskProgres.isCompleted());
        // The completion record counts as one; the app version field carries the YLH, CSJ, KS and
        // BD show counts joined by "-", e.g. version-3-2-0-0.
        JSONObject datas = new JSONObject();
        datas.put("openId", userPhone);
        datas.put("count", 1);
        datas.put("isPost", true);
        datas.put("prizeId", taskProgres.taskId);
        datas.put("project", projectUid);
        datas.put("building", buildingUid);
        datas.put("room", roomUid);
        datas.put("prizeName", taskProgres.taskName);
        datas.put("client_mobile", Build.BRAND + "_" + ZghlUtil.getModel());// 用户手机端标识
        datas.put("client_guid", AppUUID.getUUID());
        datas.put("client_app_version", ZghlUtil.getAppVersionName() + "-" + ylhShowCount + "-" + csjShowCount + "-" + ksShowCount + "-" + bdShowCount);
        datas.put("client_app_name", ZghlUtil.getAppName());
        datas.put("client_os", Build.VERSION.RELEASE);
        datas.put("net", DensityUtil.getNetworkType());
        // Both outcomes are only logged; handleReward marks the task submitted right after this
        // call whatever the server answers.
        OpenApiClient.getInstance().createDataRecord("prod", "wdggrwjl", datas, new ZghlStateListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.d(TAG, "createDataRecord 失败：" + code + " " + message);
            }

            @Override
            public void onSuccess(int code, String message) {
                LogUtil.d(TAG, "createDataRecord 成功：" + code + " " + message);
            }
        });
    }

    /**
     * 初始化任务列表
     */
    private void setupTaskList() {
        // Only today's entries decide the empty/visible state and the row limit; syncProgress
        // stamps every entry with today's date before calling here, so on that path the filter
        // keeps them all.
        List<TaskProgress> todayTasks = filterTodayTasks(progressList, getToday());
        // 创建一个final或effectively final的变量引用visibleTasks
        final List<TaskProgress> visibleTasks = todayTasks;

        if (visibleTasks.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            taskRecycler.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            taskRecycler.setVisibility(View.VISIBLE);
        }
        taskRecycler.setLayoutManager(new GridLayoutManager(this, 1));
        taskRecycler.setHasFixedSize(true);
        taskRecycler.setNestedScrollingEnabled(false);
        // Rows are bound from taskAdList, and each row looks up its progress by the task's id
        // rather than by position.
        taskAdapter = new CommonAdapter<TaskAdBean>(this, R.layout.item_main_adservice, taskAdList) {
            @Override
            protected void convert(ViewHolder holder, TaskAdBean service, final int position) {
                // Rows beyond the number of today's progress entries are left unbound.
                if (position >= visibleTasks.size()) return;
                final TaskProgress progress = findProgress(service.getAdid());
                ProgressBar progressBar = holder.getView(R.id.progress_bar);
                TextView progressText = holder.getView(R.id.progress_text);
                TextView stateText = holder.getView(R.id.state_text);
                // The bar's progress is capped at the total, so a count above the target shows as
                // full.
                progressBar.setMax(progress.totalEcpm);
                progressBar.setProgress(Math.min(progress.currentEcpm, progress.totalEcpm));
                progressText.setText(progress.getProgressText());
                // Completed tasks are dimmed to 60% opacity and labelled as done; others get the
                // state text from TaskProgress.
                if (progress.isCompleted()) {
                    holder.getView(R.id.layout_item).setAlpha(0.6f);
                    stateText.setText("已完成");
                } else {
                    holder.getView(R.id.layout_item).setAlpha(1.0f);
                    stateText.setText(progress.getStateText());
                }
                holder.setText(R.id.text_name, service.getName());
                holder.setText(R.id.text_detail, service.getDetail());
                ImageView serviceIcon = holder.getView(R.id.img_item);
                GlideImageLoader.loadWithPlaceholder(
                        service.getIcon(),
                        R.drawable.disanfang_moren_icon,
                        R.drawable.disanfang_moren_icon,
                        serviceIcon);
                // A tap on an unfinished task makes it the reward target and starts a bid round,
                // so rewards from that round are credited to this task and this row is refreshed.
                holder.setOnClickListener(R.id.layout_item, view -> {
                    if (progress.isCompleted()) {
                        ToastUtil.show("该任务今天已完成,请明天再来");
                        return;
                    }
                    currentTaskId = progress.taskId;
                    currentPosition = position;
                    if (!isFinishing()) {
                        LogUtil.d(TAG, "loadAd: mCurrentTaskId " + currentTaskId + " " + progress.taskName);
                        loadAd();
                    }
                });
            }
        };
        taskRecycler.setAdapter(taskAdapter);
    }

    /**
     * 过滤出今日的任务进度
     *
     * @param progressList
     * @return
     */
    private List<TaskProgress> filterTodayTasks(List<TaskProgress> progressList, String todayDate) {
        // Compares dates as yyyy-MM-dd strings from getToday; entries with another or empty date
        // are dropped and logged.
        List<TaskProgress> filteredList = new ArrayList<>();
        for (TaskProgress progress : progressList) {
            if (todayDate.equals(progress.lastUpdatedDate)) {
                filteredList.add(progress);
            } else {
                LogUtil.d(TAG, "过滤非今日任务: " + progress.taskName +
                        " | 记录日期: " + progress.lastUpdatedDate +
                        " | 今天: " + todayDate);
            }
        }
        return filteredList;
    }

    /**
     * 竞价结束后展示出价最高的广告
     */
    private void showAdFromHighestBidder() {
        // The loading dialog is closed first, even when the round turns out to be already handled.
        LoadingDialog.dismissInstance();// 隐藏加载动画
        // Check-and-set under bidLock makes the round single-shot: the timeout and
        // handlePlatformLoaded may both arrive, but only the first sets biddingCompleted and
        // clears the pending timeout.
        synchronized (bidLock) {
            if (biddingCompleted || isFinishing()) {
                LogUtil.e(TAG, "showAdFromHighestBidder mIsBiddingCompleted=" + biddingCompleted + " " + isFinishing());
                return;
            }
            biddingCompleted = true;
            bidHandler.removeCallbacksAndMessages(null);
        }
        // 再次检查Activity状态，因为可能在进入此方法前状态就已改变
        if (isFinishing()) {
            return;
        }
        // An ad counts only if its SDK reports it ready and this round gave it a positive ECPM;
        // loadAd zeroes both ECPMs, so an ad object kept from an earlier round does not count
        // unless reloaded.
        boolean hasAd = (ylhRewardAd != null && ylhRewardAd.isValid() && ylhEcpm > 0)
                || (csjRewardAd != null && csjRewardAd.getMediationManager() != null
                && csjRewardAd.getMediationManager().isReady() && csjEcpm > 0);
        if (!hasAd) {
            LogUtil.d(TAG, "暂无可用广告，请稍后再试");
            runOnUiThread(() -> ToastUtil.show("暂无可用广告，请稍后再试"));
            return;
        }
        // 在UI线程中比价并展示
        runOnUiThread(() -> {
            List<PlatformBid> sortedBids = new ArrayList<>();
            if (ylhRewardAd != null && ylhRewardAd.isValid() && ylhEcpm > 0) {
                sortedBids.add(new PlatformBid("YLH", ylhEcpm));
            }
            if (csjRewardAd != null && csjRewardAd.getMediationManager() != null && csjRewardAd.getMediationManager().isReady() && csjEcpm > 0) {
                sortedBids.add(new PlatformBid("CSJ", csjEcpm));
            }
            // Readiness is checked again inside the posted block because ad state may change
            // between the first check and this block running.
            if (sortedBids.isEmpty()) {
                runOnUiThread(() -> {
                    LogUtil.d(TAG, "暂无可用广告，请稍后再试");
                    ToastUtil.show("暂无可用广告，请稍后再试");
                });
                return;
            }
            // 排序逻辑：按ECPM降序，相同时非快手平台优先
            sortedBids.sort((p1, p2) -> {
                if (Double.compare(p2.ecpm, p1.ecpm) == 0) {
                    boolean isAllowed1 = !"ks".equals(p1.platform) || ksEnabled;
                    boolean isAllowed2 = !"ks".equals(p2.platform) || ksEnabled;
                    return Boolean.compare(isAllowed2, isAllowed1);
                }
                return Double.compare(p2.ecpm, p1.ecpm);
            });
            PlatformBid highestBidder = sortedBids.get(0);
            String bidPlatform = highestBidder.platform;
            // currentPlatform is set before the show so the reward callback for this view credits
            // and validates the chosen platform.
            currentPlatform = highestBidder.platform;
            logBids(sortedBids);
            LogUtil.d(TAG, "platform " + bidPlatform);
            switch (bidPlatform) {
                case "YLH":
                    if (ylhRewardAd != null && ylhRewardAd.isValid()) {
                        // The flag is reset right before the show, opening handleReward for one
                        // payout from this view.
                        rewardProcessed = false;
                        ylhRewardAd.showAD();
                        recordShow("YLH");
                    }
                    break;
                case "CSJ":
                    rewardProcessed = false;
                    // The listener is attached at show time so its callbacks refer to the ad
                    // chosen in this round.
                    setCsjInteractionListener();
                    csjRewardAd.showRewardVideoAd(this);
                    recordShow("CSJ");
                    break;
            }
            lastShownPlatform = highestBidder.platform;
            retryCount = 0; // 成功展示后重置加载次数
            // Logs a summary when the combined show count is a multiple of 8, e.g. after the 8th
            // or 16th show.
            int totalShows = ylhShowCount + csjShowCount + bdShowCount + ksShowCount + mtShowCount;
            if ((totalShows % 8) == 0) {
                LogUtil.e(TAG, "[O]YLH:" + ylhShowCount + "次 CSJ:" + csjShowCount + "次 BD:" + bdShowCount + "次");
                LogUtil.e(TAG, "[X]YLH:" + failCounts.get("YLH") + "次 CSJ:" + failCounts.get("CSJ") + "次");
            }
        });
    }

    /**
     * 根据ID查找对应的TaskProgress 获取对应任务ID的进度
     */
    private TaskProgress findProgress(String taskId) {
        // Linear search by task id; a null id or unknown task gives null, which handleReward
        // answers with an error log and no credit.
        if (taskId == null || progressList == null) {
            LogUtil.d(TAG, "未找到任务ID: " + taskId + " " + progressList);
            return null;
        }
        // 直接遍历进行比较
        for (TaskProgress progress : progressList) {
            if (progress != null && taskId.equals(progress.taskId)) {
                return progress;
            }
        }
        LogUtil.d(TAG, "未找到任务ID: " + taskId);
        return null;
    }

    /**
     * 从缓存数据中获取当前进度 缓存与服务器数据一致性检查
     */
    private TaskProgress findCachedProgress(List<TaskProgress> cachedList, String taskId) {
        // Returns the cached entry for the id as is; a difference between its saved total and the
        // server sort value is only logged here, since syncProgress overwrites the total
        // afterwards.
        if (cachedList == null || taskId == null) return null;
        for (TaskProgress progress : cachedList) {
            if (progress != null && taskId.equals(progress.taskId)) {
                TaskAdBean bean = findTaskAd(taskId);
                if (bean != null) {
                    try {
                        // sort is parsed as a double and truncated, e.g. "1500.7" compares as
                        // 1500; an unparsable value is logged and the entry is still returned.
                        int serverEcpm = (int) Double.parseDouble(bean.getAdsort());
                        if (progress.totalEcpm != serverEcpm) {
                            LogUtil.d(TAG, "缓存数据不一致: taskId=" + taskId +
                                    " cached=" + progress.totalEcpm +
                                    " server=" + serverEcpm);
                        }
                    } catch (NumberFormatException e) {
                        LogUtil.d(TAG, "排序值解析失败" + e);
                    }
                }
                return progress;
            }
        }
        return null;
    }

    private void startMessageLoop() {
        // Removes any earlier runnable first so repeated record loads do not stack several
        // rotations on messageHandler.
        if (messageRunnable != null) {
            messageHandler.removeCallbacks(messageRunnable);
        }
        // Each tick advances messageIndex modulo the list size and reschedules itself after 2
        // seconds; once messageList is empty it stops rescheduling.
        messageRunnable = new Runnable() {
            @Override
            public void run() {
                if (!messageList.isEmpty()) {
                    messageIndex = (messageIndex + 1) % messageList.size();
                    runOnUiThread(() -> taskStateText.setText(messageList.get(messageIndex)));
                    messageHandler.postDelayed(this, 2000);
                }
            }
        };
        // The first message is shown at once, which needs a non-empty list; loadAllTaskRecords
        // calls this only after filling it from a non-empty array.
        runOnUiThread(() -> taskStateText.setText(messageList.get(0)));
        messageHandler.postDelayed(messageRunnable, 2000);

    }

    /**
     * 根据广告ID查找服务器数据
     */
    private TaskAdBean findTaskAd(String adId) {
        // Linear search in taskAdList by ad id, null when absent or when the id is null.
        if (adId == null || taskAdList == null) return null;
        for (TaskAdBean bean : taskAdList) {
            if (bean != null && adId.equals(bean.getAdid())) {
                return bean;
            }
        }
        return null;
    }

    private void updateCountViews() {
        // Labels are set on the UI thread, so this may be called from any thread; views absent
        // from the layout are skipped.
        runOnUiThread(() -> {
            if (ylhCountText != null) {
                ylhCountText.setText("Y - " + ylhShowCount);
            }
            if (csjCountText != null) {
                csjCountText.setText("C - " + csjShowCount);
            }
            if (bdCountText != null) {
                bdCountText.setText("B - " + bdShowCount);
            }
            if (ksCountText != null) {
                ksCountText.setText("K - " + ksShowCount + " - M - " + mtShowCount);
            }
        });
    }

    /**
     * 广告位ID映射方法
     *
     * @param platform 平台名称
     * @return 广告位ID
     */
    private String getSlotId(String platform) {
        // Case-insensitive mapping, so "YLH" and "ylh" give the same id; null yields
        // "unknown_slot" and any other name "NON". The result is sent as the prize id in
        // reportAdReward.
        if (platform == null) {
            return "unknown_slot";
        }
        String lowerPlatform = platform.toLowerCase();
        switch (lowerPlatform) {
            case "ylh":
                return AppSettings.GDT_NATIVE_POS_ID;
            case "csj":
                return AppSettings.TT_AD_ID_D;
            default:
                return "NON";
        }
    }

    /**
     * 对最终任务列表与服务器数据进行校验，以服务器值为准
     */
    private void verifyTotals(Map<String, TaskAdBean> serverTaskMap) {
        // Server value wins: a total differing from the truncated sort value is logged and
        // replaced, and tasks without a server entry are left alone. Unlike parseSort,
        // Double.parseDouble here throws on an unparsable sort, and the exception reaches the
        // catch in loadTaskAds.
        for (TaskProgress progress : progressList) {
            TaskAdBean serverBean = serverTaskMap.get(progress.taskId);
            if (serverBean != null) {
                int serverEcpm = (int) Double.parseDouble(serverBean.getAdsort());
                if (progress.totalEcpm != serverEcpm) {
                    LogUtil.e(TAG, "严重错误：最终校验不通过！taskId=" + progress.taskId
                            + " saved=" + progress.totalEcpm
                            + " server=" + serverEcpm);
                    progress.totalEcpm = serverEcpm;
                }
            }
        }
    }

    /**
     * 获取全部任务完成记录并轮播
     */
    private void loadAllTaskRecords() {
        // Fetches all users' completion records for the rotating banner; an error is only logged
        // and leaves the current messages in place.
        OpenApiClient.getInstance().getAllTaskAdRecoord(new ZghlStateListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.e(TAG, "getAllTaskAdRecoord 获取记录失败\n" + message);
            }

            @Override
            public void onSuccess(int code, String message) {
                try {
                    // 1. 解析数据并更新消息列表
                    JSONArray jsonArray = JSON.parseObject(message).getJSONArray("value");
                    if (jsonArray == null || jsonArray.isEmpty()) {
                        messageList.clear();
                        runOnUiThread(() -> taskStateText.setText("暂无记录"));
                    } else {
                        messageList.clear();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject datas = jsonArray.getJSONObject(i);
                            String prizeName = datas.getString("prizeName");
                            String openId = datas.getString("openId");
                            // Phone-like ids are masked before display, and each line is numbered
                            // from 1 in server order.
                            String displayOpenId = maskPhone(openId);
                            messageList.add(String.format("%d:恭喜%s完成(%s)", i + 1, displayOpenId, prizeName));
                        }
                        LogUtil.d(TAG, "全部任务记录数：" + jsonArray.size());
                        // 2. 启动消息播放
                        startMessageLoop();
                    }
                    LogUtil.d(TAG, "mTaskAdRecoordcount：" + taskRecordCount);
                } catch (Exception e) {
                    LogUtil.e(TAG, "getAllTaskAdRecoord 解析失败: " + message + "\n" + e);
                    runOnUiThread(() -> ToastUtil.show("获取记录失败\n" + message));
                }
            }
        }, userPhone);
    }

    /**
     * 格式化手机号，中间四位用****代替
     *
     * @param openId 原始手机号
     * @return 格式化后的手机号
     */
    private String maskPhone(String openId) {
        // Only 11-character values are masked, keeping the first 3 and last 4 characters, e.g.
        // "12345678901" becomes "123****8901"; null, empty or other lengths come back unchanged.
        if (TextUtils.isEmpty(openId) || openId.length() != 11) {
            return openId;
        }
        return openId.substring(0, 3) + "****" + openId.substring(7);
    }

    /**
     * 获取当前日期格式化字符串
     */
    private String getToday() {
        // Formats the current date in the device's default time zone; the result is the day key
        // for progress dates and daily show counts, so a new local day starts new counters.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date());
    }

    private int indexOfTask(String taskId) {
        // Position of the task in taskAdList, or -1 when the id is empty or unknown; its result
        // feeds the log line in reportTaskCompleted.
        if (TextUtils.isEmpty(taskId) || taskAdList == null) return -1;
        for (int i = 0; i < taskAdList.size(); i++) {
            TaskAdBean task = taskAdList.get(i);
            if (task != null && taskId.equals(task.getAdid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取我的任务记录数
     */
    private void loadMyTaskRecords() {
        // Counts this user's completion records; the count gates two actions in onClick (at least
        // one record for the mini-program, at least 10 for the recruit request), and a parse error
        // resets it to 0.
        OpenApiClient.getInstance().getMyTaskAdRecoord(new ZghlStateListener() {
            @Override
            public void onError(int code, String message) {
                runOnUiThread(() -> ToastUtil.show("获取记录失败\n" + message));
            }

            @Override
            public void onSuccess(int code, String message) {
                try {
                    JSONArray jsonArray = JSON.parseObject(message).getJSONArray("value");
                    if (jsonArray == null || jsonArray.isEmpty()) {
                        taskRecordCount = 0;
                    } else {
                        taskRecordCount = jsonArray.size();
                    }
                    runOnUiThread(() -> countText.setText(String.valueOf(taskRecordCount)));
                } catch (Exception e) {
                    taskRecordCount = 0;
                    LogUtil.e(TAG, "JSON 解析失败: " + message + "\n" + e);
                    runOnUiThread(() -> ToastUtil.show("获取记录失败\n" + message));
                }
            }
        }, userPhone);
    }

    /**
     * 根据平台名称获取预估值
     *
     * @param platform
     * @return
     */
    private double getPlatformEcpm(String platform) {
        // ECPM used for payout: the round's value when positive, otherwise the fallback constant,
        // e.g. CSJ with csjEcpm 0 pays from 999.9; any other name gets 980, and a null name throws
        // from the String switch.
        switch (platform) {
            case "YLH":
                return ylhEcpm > 0 ? ylhEcpm : MAJOR_PLATFORM_ECPM_TARGET;
            case "CSJ":
                return csjEcpm > 0 ? csjEcpm : NO_BID_PLATFORM_VALUE;
            default:
                return MAJOR_PLATFORM_ECPM_TARGET;
        }
    }

    /**
     * 获取项目团长信息
     */
    private void loadProjectSeller() {
        LogUtil.d(TAG, "getProjectSeller：" + projectUid);
        // An empty project id skips the request and shows the recruiting text directly.
        if (projectUid.isEmpty()) {
            runOnUiThread(() -> projectStateText.setText("招募团长"));
            return;
        }
        OpenApiClient.getInstance().getProjectSeller(new ZghlStateListener() {
            @Override
            public void onError(int code, String message) {
                runOnUiThread(() -> ToastUtil.show("获取记录失败\n" + message));
            }

            @Override
            public void onSuccess(int code, String message) {
                try {
                    // Only the first returned record is shown, as name and contact number; an
                    // empty array falls back to the recruiting text.
                    JSONArray jsonArray = JSON.parseObject(message).getJSONArray("value");
                    if (jsonArray == null || jsonArray.isEmpty()) {
                        runOnUiThread(() -> projectStateText.setText("招募团长"));
                        return;
                    }
                    // 获取第一个 object
                    JSONObject datas = jsonArray.getJSONObject(0);
                    String projectSeller = String.format("团长 %s  (%s)",
                            datas.getString("name"),
                            datas.getString("contact_mobile"));
                    LogUtil.d(TAG, "projectSeller：" + projectSeller);
                    runOnUiThread(() -> projectStateText.setText(projectSeller));
                } catch (Exception e) {
                    LogUtil.e(TAG, "JSON 解析失败: " + message + "\n" + e);
                    runOnUiThread(() -> ToastUtil.show("获取记录失败\n" + message));
                }
            }
        }, projectUid);
    }

    /**
     * 读取字段值，不存在时返回空字符串
     */
    private String getStringOrEmpty(JSONObject obj, String key) {
        // Missing keys give "" so absent fields are read as empty strings; a key present with a
        // null value still returns null.
        return obj.containsKey(key) ? obj.getString(key) : "";
    }

    /**
     * 获取任务列表
     */
    private void loadTaskAds() {
        // Fetches the task list; on success it replaces taskAdList and continues into
        // syncProgress, which rebuilds progress and the adapter.
        OpenApiClient.getInstance().getTaskAd(new ZghlStateListener() {
            @Override
            public void onError(int code, String message) {
                runOnUiThread(() -> {
                    ToastUtil.show("获取任务失败\n" + message);
                    emptyView.setVisibility(View.VISIBLE);
                });

            }

            @Override
            public void onSuccess(int code, String message) {
                try {
                    // An empty or missing array shows the empty view and keeps the previous
                    // taskAdList.
                    JSONArray jsonArray = JSON.parseObject(message).getJSONArray("value");
                    if (jsonArray == null || jsonArray.isEmpty()) {
                        runOnUiThread(() -> emptyView.setVisibility(View.VISIBLE));
                        return;
                    }
                    taskAdList.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Each item is parsed inside its own try, so one malformed entry is
                        // skipped without losing the rest.
                        try {
                            JSONObject item = jsonArray.getJSONObject(i);
                            if (item == null) continue;
                            TaskAdBean bean = new TaskAdBean();
                            bean.setAdid(item.getString("_id"));
                            bean.setAdsort(item.getString("sort"));
                            bean.setName(item.getString("name"));
                            bean.setDetail(item.getString("detail"));
                            bean.setIcon(item.getString("logo"));
                            // 构建带参数的 URL
                            String baseUrl = item.getString("url");
                            String adId = item.getString("_id");
                            // The task id is appended as an id query parameter when present, e.g.
                            // a url X becomes X?id=<_id>; without an id the url is stored
                            // unchanged.
                            String finalUrl = baseUrl + (TextUtils.isEmpty(adId) ? "" : "?id=" + adId);
                            bean.setUrl(finalUrl);
                            // 基本校验：名称和ID不能为空
                            if (TextUtils.isEmpty(bean.getAdid()) || TextUtils.isEmpty(bean.getName())) {
                                LogUtil.e(TAG, "跳过无效任务:缺少必要字段");
                                continue;
                            }
                            taskAdList.add(bean);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "解析单个任务出错: " + e.getMessage());
                        }
                    }

                    // 执行进度检查
                    syncProgress();

                } catch (Exception e) {
                    LogUtil.e(TAG, "JSON解析失败: " + e.getMessage());
                    runOnUiThread(() -> {
                        ToastUtil.show("数据解析失败，请稍后再试");
                        emptyView.setVisibility(View.VISIBLE);
                    });
                }
            }
        });
    }

    /**
     * 记录平台加载失败次数
     */
    private void handlePlatformFailed(String platform) {
        // Only increments the platform's failure count and does not end the round. loadCsjAd stops
        // CSJ requests after one failure, and loadYlhAd stops YLH after two once YLH has been
        // shown today.
        synchronized (bidLock) {
            LogUtil.d(TAG, "handlePlatformFailed > " + platform);
            failCounts.merge(platform, 1, Integer::sum);
        }
    }

    /**
     * 平台加载成功时更新对应平台的ECPM，并检查是否所有平台都已处理完毕
     */
    private void handlePlatformLoaded(String platform, double price) {
        // Records the round's bid for a platform and counts the result, all under bidLock so it
        // cannot interleave with the timeout.
        synchronized (bidLock) {
            switch (platform) {
                case "YLH":
                    // YLH keeps its SDK price, falling back to 980 when it is not positive.
                    ylhEcpm = (price > 0) ? price : MAJOR_PLATFORM_ECPM_TARGET;
                    break;
                case "CSJ":
                    // CSJ ignores the price argument and uses csjEcpmLast through boostCsjEcpm,
                    // e.g. 12000 becomes 18000.
                    csjEcpm = boostCsjEcpm(csjEcpmLast);
                    break;
            }
            // Four counted loads end the round early and cancel the timeout; otherwise the
            // 6-second timeout posted in loadAd ends it.
            if (loadedCount.incrementAndGet() >= 4) {
                if (!biddingCompleted) {// 防止重复执行
                    LogUtil.d(TAG, "handlePlatformLoaded");
                    bidHandler.removeCallbacksAndMessages(null);
                    showAdFromHighestBidder();
                }
            }
        }
    }

    /**
     * 奖励折算
     */
    private int discountReward(int platform) {
        // Scales points down by band: 12000 and above keeps 20%, 6000 to 11999 keeps 40%, 3000 to
        // 5999 keeps 60%, smaller values stay, e.g. 7000 gives 2800 and 4000 gives 2400.
        int reward = platform;
        if (platform >= 12000) {
            reward = (int) (reward * 0.2);   // 高额降低比例
        } else if (platform >= 6000) {
            reward = (int) (reward * 0.4);
        } else if (platform >= 3000) {
            reward = (int) (reward * 0.6);
        }

        // 折算后仍然过高，再减半
        if (reward >= 6000) {
            reward = (int) (reward * 0.5);
        }
        return reward;
    }

    /**
     * 广告点击回调 回调，通知该视频广告被用户点击
     */
    @Override
    public void onADClick() {
        LogUtil.d(TAG, "Ylh onADClick");
    }

    /**
     * 广告关闭回调 回调，通知该视频广告被用户关闭
     */
    @Override
    public void onADClose() {
        LogUtil.d(TAG, "Ylh onADClose");
    }

    @Override
    public void onADExpose() {
        LogUtil.d(TAG, "Ylh onADExpose");
    }

    @Override
    public void onADLoad() {
        try {
            // Loads that finish after onDestroy, or while the activity is finishing, are ignored.
            if (!isAdActive()) {
                LogUtil.d(TAG, "ylh onADLoad: 取消处理（状态：mIsAdActive=" + adActive + ", isFinishing=" + isFinishing());
                return;
            }
            if (ylhRewardAd == null) {
                LogUtil.d(TAG, "ylh onADLoad: mRewardVideoAD is null, skip.");
                return;
            }
            // A negative SDK ECPM is replaced by twice BASE_AMOUNT plus a random 0 to 99, which
            // satisfies the ECPM part of the check below.
            ylhEcpm = ylhRewardAd.getECPM();
            if (ylhEcpm < 0) {
                ylhEcpm = AppSettings.BASE_AMOUNT * 2.0 + new Random().nextInt(100);
            }
            ylhRawEcpm = ylhEcpm; // 优量汇原始ECPM
            boolean isValid = ylhRewardAd.isValid();
            LogUtil.d(TAG, "ylh ECPM: " + ylhRewardAd.getECPM() + ">" + ylhEcpm + " Type=" + ylhRewardAd.getRewardAdType() + " isValid=" + isValid);
            if (AdSettings.downloadConfirmEnabled) {
                ylhRewardAd.setDownloadConfirmListener(AdSettings.downloadConfirmListener);
            }
            this.prepareYlhBid(ylhRewardAd);

            adLoaded = true;            // 标记优量汇就绪
            // The ad joins the round only when valid and priced at least twice BASE_AMOUNT;
            // otherwise YLH counts as failed and CSJ is tried if it has no show today, or is
            // within its limit with a last ECPM of at least twice BASE_AMOUNT.
            if (isValid && ylhEcpm >= AppSettings.BASE_AMOUNT * 2.0) {
                handlePlatformLoaded("YLH", ylhEcpm);
            } else {
                handlePlatformFailed("YLH");
                if (csjShowCount == 0
                        || (csjShowCount <= csjDailyLimit && csjEcpmLast >= AppSettings.BASE_AMOUNT * 2.0)) {
                    loadCsjAd();
                }
            }
        } catch (Exception e) {
            // Any exception while reading the ad falls back to the same CSJ attempt without
            // counting a YLH failure.
            LogUtil.e(TAG, "onADLoad Exception " + e);
            if (csjShowCount == 0
                    || (csjShowCount <= csjDailyLimit && csjEcpmLast >= AppSettings.BASE_AMOUNT * 2.0)) {
                loadCsjAd();
            }
        }
    }

    @Override
    public void onADShow() {
        LogUtil.d(TAG, "Ylh onADShow");
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Dispatches taps on the close button, the counter labels, the empty view and the two
        // status texts.
        int viewid = view.getId();
        if (viewid == R.id.img_close) {
            finish();
        } else if (viewid == R.id.img_ad) {
            // 不处理
        } else if (viewid == R.id.tv_count) {
            // Each counter tap adjusts stored counters or failure counts and starts a new bid
            // round right away.
            bdShowCount = 0;// 重置计数
            failCounts.put("YLH", 0);
            bdEcpm = 0;
            loadAd();
        } else if (viewid == R.id.tv_counttxt1) {
            ylhShowCount = 0;// 重置计数
            failCounts.put("YLH", 0);
            ylhRawEcpm = 0;
            loadAd();
        } else if (viewid == R.id.tv_counttxt2) {
            csjShowCount -= 1;
            failCounts.put("CSJ", 0);
            loadAd();
        } else if (viewid == R.id.tv_counttxt3) {
            bdShowCount = 0;// 重置计数
            failCounts.put("LT", 0);
            bdEcpm = 0;
            loadAd();
        } else if (viewid == R.id.tv_counttxt4) {
            ksShowCount = 0;// 重置计数
            failCounts.put("KS", 0);
            ksEcpm = 0;
            loadAd();
        } else if (viewid == R.id.empty_view) {
            loadTaskAds();// 网络请求任务列表
        } else if (viewid == R.id.tv_projectstate) {
            // Requires at least 10 of this user's completion records, as counted by
            // loadMyTaskRecords.
            if (taskRecordCount < 10) {
                ToastUtil.show("您还未完成任何任务\n请先完成10次任务");
                return;
            }
            OpenApiClient.getInstance().getMy(new ZghlStateListener() {
                @Override
                public void onError(int code, String message) {
                    LogUtil.e(TAG, "getMy onError " + code + " " + message);
                }

                @Override
                public void onSuccess(int code, String message) {
                    try {
                        JSONObject response = JSON.parseObject(message);
                        if (response == null) {
                            return;
                        }
                        JSONArray services = response.getJSONArray("value");
                        if (services == null || services.isEmpty()) {
                            ToastUtil.show("招募活动下线,敬请关注!");
                            return;
                        }

                        // 找到 sort 值最大的 object
                        JSONObject maxSortItem = null;
                        // Starting from -1 any item can win; a missing sort reads as 0, and with
                        // strict > the first of equal sorts is kept.
                        double maxSort = -1;

                        for (int i = 0; i < services.size(); i++) {
                            JSONObject item = services.getJSONObject(i);
                            if (item != null) {
                                double sort = item.getDoubleValue("sort");
                                if (sort > maxSort) {
                                    maxSort = sort;
                                    maxSortItem = item;
                                }
                            }
                        }

                        if (maxSortItem != null) {
                            ThirdPartBean bean = new ThirdPartBean();
                            bean.setService_icon(maxSortItem.getString("logo"));
                            bean.setService_name(maxSortItem.getString("name"));

                            // 构建带参数的 URL
                            String baseUrl = maxSortItem.getString("url");
                            String adId = maxSortItem.getString("_id");
                            if (!TextUtils.isEmpty(baseUrl)) {
                                // Uri.Builder adds id as an encoded query parameter and keeps any
                                // query already in the url.
                                Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
                                if (!TextUtils.isEmpty(adId)) {
                                    uriBuilder.appendQueryParameter("id", adId);
                                }
                                bean.setService_url(uriBuilder.build().toString());

                                if (!TextUtils.isEmpty(bean.getService_url())) {
                                    ToastUtil.show("招募活动进行中!");
                                    // The URL is posted on the default EventBus inside an
                                    // EventBusBean; this class only publishes it.
                                    EventBus.getDefault().post(new EventBusBean<>(0, 10015, bean.getService_url()));
                                }
                            }
                        } else {
                            ToastUtil.show("没有可用的招募活动数据");
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "getMy 解析失败: " + message + "\n" + e);
                    }
                }
            });

        } else if (viewid == R.id.tv_countstate) {
            // Needs at least one completion record; then opens a mini-program page with the user
            // phone as its my_phone query parameter.
            if (taskRecordCount == 0) {
                ToastUtil.show("您还未完成任何任务\n请先做任务");
                return;
            }
            try {
                final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                WXLaunchMiniProgram.Req request = new WXLaunchMiniProgram.Req();
                request.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始ID
                request.path = "/pages/u_quan_bu_guang_gao_r/index?my_phone=" + userPhone;
                request.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(request);
            } catch (Exception e) {
                // Any failure creating or sending the request is shown as a toast.
                showToast(e.toString());
            }
        }

    }

    /**
     * 活动创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZgUIApplication.initAds(getApplication());
        positionIdEdit = findViewById(R.id.position_id);
        idSpinner = findViewById(R.id.id_spinner);
        closeImage = findViewById(R.id.img_close);
        adImage = findViewById(R.id.img_ad);
        emptyView = findViewById(R.id.empty_view);
        countText = findViewById(R.id.tv_count);
        ylhCountText = findViewById(R.id.tv_counttxt1);
        csjCountText = findViewById(R.id.tv_counttxt2);
        bdCountText = findViewById(R.id.tv_counttxt3);
        ksCountText = findViewById(R.id.tv_counttxt4);
        countStateText = findViewById(R.id.tv_countstate);
        taskStateText = findViewById(R.id.tv_taskstate);
        projectStateText = findViewById(R.id.tv_projectstate);
        showAdButton = findViewById(R.id.show_ad_button);
        taskRecycler = findViewById(R.id.third_service);
        fragmentContainer = findViewById(R.id.fragment_container);
        // 确保FrameLayout有有效的ID
        if (fragmentContainer == null) {
            // 如果布局中没有定义ID为fragment_container的FrameLayout，动态创建一个
            fragmentContainer = new FrameLayout(this);
            // Without fragment_container in the layout, a FrameLayout with a generated id is
            // created here; loadAdFragment looks up R.id.fragment_container itself and logs when
            // it is absent.
            fragmentContainer.setId(View.generateViewId());
        }

        ylhCountText.setOnClickListener(this);
        csjCountText.setOnClickListener(this);
        bdCountText.setOnClickListener(this);
        ksCountText.setOnClickListener(this);
        countText.setOnClickListener(this);

        countStateText.setOnClickListener(this);
        taskStateText.setOnClickListener(this);
        projectStateText.setOnClickListener(this);
        loadProjectSeller();

        closeImage.setOnClickListener(this);
        adImage.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        showAdButton.setOnClickListener(this);

        // Spinner entries come from R.array.reward_video; onItemSelected copies the entry at the
        // same index of R.array.reward_video_value, so the two arrays must match in order and
        // length.
        spinnerAdapter = new HighlightArrayAdapter(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.reward_video));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        idSpinner.setAdapter(spinnerAdapter);
        idSpinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the pending bid timeout first so it cannot show an ad after teardown, and
        // adActive=false makes late YLH loads exit in onADLoad.
        bidHandler.removeCallbacksAndMessages(null);
        LoadingDialog.dismissInstance();
        adActive = false;
        if (ylhRewardAd != null) {
            ylhRewardAd = null;
        }
        if (csjRewardAd != null) {
            csjRewardAd = null;
        }
        ksEnabled = false;
        if (rewardDialog != null) {
            rewardDialog.dismissSafely();
            rewardDialog = null;
        }

        // 停止播放消息
        if (messageHandler != null) {
            // Stops the record rotation, whose runnable reschedules itself every 2 seconds.
            messageHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    public void onError(AdError adError) {
        LogUtil.e(TAG, "ylh Reward adError " + adError.getErrorCode() + " " + adError.getErrorMsg()
                + " REWARD_ID=" + AppSettings.GDT_INTERSTITIAL_POS_ID + " AppID=" + AppSettings.GDT_APP_ID);
        if (ylhRewardAd != null) {
            AdViewHelper.reportLoadFailed(ylhRewardAd);
        }
        // A YLH load error counts as a failure; after 1 second CSJ is tried while YLH failures are
        // 3 or fewer.
        handlePlatformFailed("YLH");
        // 延迟后尝试穿山甲
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing() && failCounts.getOrDefault("YLH", 0) <= 3) {
                loadCsjAd();
            } else {
                LogUtil.e(TAG, "YLH 失败次数过多，停止加载");
            }
        }, 1000);
    }

    @Override
    public void initData() {
        // Resets the failure map and restores today's show counts before anything can start a
        // round.
        failCounts = new HashMap<>();
        failCounts.put("YLH", 0);
        failCounts.put("CSJ", 0);
        restoreDailyCounts();// 启动时恢复每日广告展示次数
        // Room, project and phone come from the client's default room; they fill every report
        // payload and the record requests.
        projectUid = ZghlMClient.getInstance().getDefRoomProjectUID();
        buildingUid = ZghlMClient.getInstance().getDefRoomBuildingUID();
        roomUid = ZghlMClient.getInstance().getDefRoomUid();
        userPhone = ZghlMClient.getInstance().getUserPhone();
        // 初始化RewardDialog实例
        if (rewardDialog == null) {
            rewardDialog = new RewardDialog(this);
        }
        // 设置对话框监听器
        rewardDialog.setCancelListener(new RewardDialog.CancelListener() {
            @Override
            public void onCancel() {
                rewardDialog.dismissSafely();
            }
        });
        rewardDialog.setConfirmListener(new RewardDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // 用户点击确认后，重新尝试加载广告
                rewardDialog.dismissSafely();
                loadAd();
            }
        });
        // The three requests run independently; only loadTaskAds leads through syncProgress to the
        // task list and currentTaskId.
        loadTaskAds();// 初始化任务列表
        loadMyTaskRecords();
        loadAllTaskRecords();
        // 延迟加载广告
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first bid round starts 3 seconds later, crediting the default task if
                // syncProgress has set one by then.
                if (!isFinishing()) {
                    loadAd();
                }
            }
        }, 3000);
    }

    private void loadAdFragment() {
        try {
            // 获取ADFragment类，而不是直接使用ADFragment
            Class<?> adFragmentClass = Class.forName("com.fenlanor.openui.ui.main.ADFragment");

            // 获取FragmentManager
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // 创建ADFragment实例
            Fragment adFragment = (Fragment) adFragmentClass.newInstance();

            // 确保容器ID存在
            int containerId = R.id.fragment_container;
            if (findViewById(containerId) != null) {
                // 替换容器中已存在的Fragment
                ft.replace(containerId, adFragment, "AD_FRAGMENT_TAG");
                // commitAllowingStateLoss lets the commit run even after state has been saved,
                // accepting that the change may be lost on restore.
                ft.commitAllowingStateLoss();
                // 确保ADFragment初始状态是隐藏的
                new Handler(Looper.getMainLooper()).post(() -> {
                    Fragment fragment = fm.findFragmentByTag("AD_FRAGMENT_TAG");
                    if (fragment instanceof ADFragment) {
                        ((ADFragment) fragment).setAdVisibility(View.GONE);
                    }
                });
            } else {
                LogUtil.e(TAG, "未找到fragment_container，将使用备用方法");
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            LogUtil.e(TAG, "ADFragment 类未找到: " + e.getMessage());
        }
    }

    @Override
    public void initView() {

    }

    /**
     * 下拉选择监听
     *
     * @param parent
     * @param view
     * @param position
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Highlights the chosen entry and fills the position field from the parallel value array.
        spinnerAdapter.setSelectedPosition(position);
        positionIdEdit.setText(getResources().getStringArray(R.array.reward_video_value)[position]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so Activity's own onKeyDown handling does not run
        // for any key.
        return false;
    }

    /**
     * 加载广告Fragment并刷新计数
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, replacing the ad fragment and refreshing the counter labels.
        loadAdFragment();
        updateCountViews();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onReward(Map<String, Object> param) {
        // YLH reward callback; payout goes through the same handleReward gate as CSJ, so a repeat
        // for the same show is refused.
        LogUtil.d(TAG, "Ylh onReward " + param.get("transId") + " mIsRewardProcessed=" + rewardProcessed);
        handleReward();
    }

    @Override
    public void onVideoCached() {
        LogUtil.d(TAG, "Ylh onVideoCached");
    }

    @Override
    public void onVideoComplete() {
        LogUtil.d(TAG, "Ylh onVideoComplete");
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_reward_video);
    }

    // 内部类用于存储奖励档位
    private static class RewardTier {
        /**
         * Points to credit and the message shown in the reward dialog.
         */
        final int amount;
        final String message;

        RewardTier(int amount, String message) {
            this.amount = amount;
            this.message = message;
        }
    }

    /**
     * 将排序值解析为数字，失败时返回0
     */
    private double parseSort(String sort) {
        try {
            // Non-numeric sort values become 0, so such a task gets a total of 0 in syncProgress.
            return Double.parseDouble(sort);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "排序值解析失败: " + sort + " " + e);
            return 0.0;
        }
    }

    /**
     * 读取本地保存的任务进度，按保存顺序排列
     */
    private List<TaskProgress> loadProgress() {
        List<TaskProgress> result = new ArrayList<>();
        try {
            // Reads the JSON written by saveProgress; an empty or missing value gives an empty
            // list.
            String saved = (String) PrefsStore.getOauth(ALL_TASK_PROGRESS, "");
            if (!TextUtils.isEmpty(saved)) {
                JSONObject root = JSON.parseObject(saved);
                // A TreeMap keyed by sortIndex restores the saved order; entries sharing a
                // sortIndex, or lacking one (read as 0), overwrite each other.
                Map<Integer, TaskProgress> sorted = new TreeMap<>();
                for (String key : root.keySet()) {
                    try {
                        JSONObject item = root.getJSONObject(key);
                        TaskProgress progress = new TaskProgress();
                        progress.taskId = getStringOrEmpty(item, "taskId");
                        progress.taskName = getStringOrEmpty(item, "taskName");
                        progress.totalEcpm = item.getIntValue("totalEcpm");
                        progress.currentEcpm = item.getIntValue("currentEcpm");
                        progress.lastUpdatedDate = getStringOrEmpty(item, "lastUpdatedDate");
                        progress.isSubmitted = item.getBooleanValue("isSubmitted");
                        sorted.put(item.getIntValue("sortIndex"), progress);
                    } catch (Exception e) {
                        // A malformed entry is skipped and the others still load.
                        LogUtil.d(TAG, "解析单个进度失败" + e);
                    }
                }
                result.addAll(sorted.values());
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "读取进度失败" + e);
        }
        return result;
    }

    /**
     * 合并缓存进度与服务器任务列表
     */
    private void syncProgress() {
        // Merges cached progress with the fresh server list: server order and totals win, cached
        // progress is kept only for today, and the result is saved and shown.
        List<TaskProgress> cachedProgressList = loadProgress();
        String todayDate = getToday();
        LogUtil.d(TAG, "cachedProgressList size: " + cachedProgressList.size() + " " + todayDate);
        // 构建服务器任务映射表
        Map<String, TaskAdBean> serverTaskMap = new HashMap<>();
        for (TaskAdBean b : taskAdList) {
            if (b != null && !TextUtils.isEmpty(b.getAdid())) {
                serverTaskMap.put(b.getAdid(), b);
            }
        }
        // 清空旧数据（UI层）
        progressList.clear();
        // 核心校验逻辑
        for (TaskAdBean bean : taskAdList) {
            if (bean == null || TextUtils.isEmpty(bean.getAdid())) continue;
            // 从缓存中获取或创建新进度对象
            TaskProgress progress = findCachedProgress(cachedProgressList, bean.getAdid());
            if (progress == null) {
                progress = new TaskProgress();
                progress.taskId = bean.getAdid();
                progress.taskName = bean.getName();
            }
            // 强制覆盖最新价格值
            int newEcpm = (int) parseSort(bean.getAdsort());
            progress.totalEcpm = newEcpm;
            // Clamps progress to a lowered target, e.g. 800 of an old 1000 becomes 500 when the
            // target drops to 500.
            progress.currentEcpm = Math.min(progress.currentEcpm, newEcpm); // 防止超过新阈值
            // 日期校验
            if (!TextUtils.equals(progress.lastUpdatedDate, todayDate)) {
                progress.currentEcpm = 0;
                progress.lastUpdatedDate = todayDate;
                progress.isSubmitted = false;
            }
            progressList.add(progress);
        }
        // 默认选中首个任务
        if (!progressList.isEmpty()) {
            // The first task becomes the default target, so a round started before any tap still
            // credits a task.
            currentTaskId = progressList.get(0).taskId;
        }
        // Runs after the merge, where totals already equal the parsed sort values.
        verifyTotals(serverTaskMap);
        // 立即保存校验后的数据
        saveProgress(progressList);
        setupTaskList();// 更新UI
    }

    /**
     * Used by onADLoad to drop loads that complete after onDestroy or during finishing.
     */
    private boolean isAdActive() {
        // 整个Activity生命周期的有效性
        return adActive && !isFinishing() && !isDestroyed();
    }

    /**
     * 判断广告平台是否已达到每日展示上限
     *
     * @param platform 广告平台
     * @return 是否已达到上限
     */
    private boolean isDailyLimitReached(String platform) {
        // Reads today's persisted count rather than the fields, so the limit holds across restarts
        // within the same day.
        String currentDate = getToday();
        int currentCount = 0;
        int maxLimit = 0;
        switch (platform) {
            case "YLH":
                currentCount = (Integer) PrefsStore.getOauth(KEY_YLH_DAILY_COUNT + currentDate, 0);
                maxLimit = ylhDailyLimit;
                break;
            case "CSJ":
                currentCount = (Integer) PrefsStore.getOauth(KEY_CSJ_DAILY_COUNT + currentDate, 0);
                maxLimit = csjDailyLimit;
                break;
            // Unknown platforms keep count 0 and limit 0, so 0 >= 0 reports them as at the limit.
            default:
                break;
        }
        boolean isReached = currentCount >= maxLimit;
        if (isReached) {
            LogUtil.d(TAG, platform + " 已达到每日展示上限: " + currentCount + "/" + maxLimit);
        }
        return isReached;
    }

    /**
     * 判断平台广告是否可用于发放奖励
     *
     * @param platform
     * @return
     */
    private boolean isPlatformValid(String platform) {
        // Reward gate used by handleReward: the platform needs a positive ECPM from this round and
        // a live ad object; unlike the show check it does not ask the SDK whether the ad is ready.
        switch (platform) {
            case "YLH":
                return ylhEcpm > 0
                        && ylhRewardAd != null;
            case "CSJ":
                return csjEcpm > 0
                        && csjRewardAd != null
                        && csjRewardAd.getMediationManager() != null;
            default:
                return false;
        }
    }

    /**
     * 开始新一轮广告加载与竞价，超时后展示已加载的最高价广告
     */
    protected void loadAd() {
        // Nothing starts until AppSettings.pushReady is set.
        if (!AppSettings.pushReady) return;
        // 重试次数限制
        if (retryCount > MAX_PUSH_RETRY) { // 限制最大重试次数
            LogUtil.e(TAG, "广告加载重试次数过多，停止加载");
            retryCount = 0;
            LoadingDialog.dismissInstance();
            ToastUtil.show("广告加载失败，请稍后再试");
            return;
        }
        retryCount++;

        LoadingDialog.show(this);// 显示加载动画
        synchronized (bidLock) {// 重置竞价状态，确保每次点击都能触发新的竞价
            biddingCompleted = false;
            loadedCount.set(0);
        }
        // Old ECPMs are cleared so only this round's loads can win the bid.
        csjEcpm = 0;
        ylhEcpm = 0;
        ltEcpm = 0;
        mtEcpm = 0;
        bestEcpm = 0;
        loadedCount.set(0); // 重置成功计数器
        // A CSJ last ECPM above four times BASE_AMOUNT sends the round straight to CSJ; with the
        // initial twice BASE_AMOUNT and a positive BASE_AMOUNT the YLH path is taken first.
        if (csjEcpmLast > AppSettings.BASE_AMOUNT * 4.0) {
            loadCsjAd();
        } else {
            if (!isDailyLimitReached("YLH")) {
                loadYlhAd();
            } else {
                LogUtil.d(TAG, "YLH已达到每日上限，尝试CSJ");
                // With YLH at its daily limit, CSJ is tried only under the same conditions
                // onADLoad uses; otherwise YLH is requested anyway and loadYlhAd handles its
                // limit.
                if (!isDailyLimitReached("CSJ") && (csjShowCount == 0 || (csjShowCount <= csjDailyLimit && csjEcpmLast >= AppSettings.BASE_AMOUNT * 2.0))) {
                    loadCsjAd();
                } else {
                    LogUtil.d(TAG, "所有平台均达到每日上限或条件不满足");
                    loadYlhAd();
                }
            }
        }
        // Bid timeout: after 6 seconds the best ad loaded so far is shown, unless
        // handlePlatformLoaded has already ended the round.
        bidHandler.postDelayed(() -> {
            synchronized (bidLock) {
                if (!biddingCompleted) {
                    bidHandler.removeCallbacksAndMessages(null);
                    showAdFromHighestBidder();
                }
            }
        }, 6000);
    }

    /**
     * 加载穿山甲激励视频
     */
    private void loadCsjAd() {// 穿山甲
        // At the CSJ limit, YLH is tried after 1 second only if YLH is within its limit and has no
        // show today.
        if (isDailyLimitReached("CSJ")) {
            LogUtil.d(TAG, "csj 已达到每日展示上限: " + csjShowCount + "/" + csjDailyLimit);
            if (!isDailyLimitReached("YLH") && ylhShowCount == 0) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!isFinishing() && failCounts.getOrDefault("YLH", 0) <= 3) {
                        loadYlhAd();
                    }
                }, 1000);
            }
            return;
        }
        // One recorded CSJ failure stops CSJ requests until its count is reset; YLH is then tried
        // after 1 second if it has no show today.
        if (failCounts.getOrDefault("CSJ", 0) > 0) {
            LogUtil.d(TAG, "csj 停止请求 > " + csjShowCount + " : " + csjEcpmLast + " < " + AppSettings.BASE_AMOUNT);
            if (ylhShowCount == 0) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!isFinishing() && failCounts.getOrDefault("YLH", 0) <= 3) {
                        loadYlhAd();
                    }
                }, 1000);
            }
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppSettings.TT_AD_ID_A)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        // A new TTAdNative is created for each request with this activity.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.d(TAG, "csj onError: " + code + " " + msg);
                handlePlatformFailed("CSJ");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogUtil.d(TAG, "csj " + csjShowCount + " " + ad.getInteractionType() + " " + ad.getMediaExtraInfo().toString() + " mCsjEcpmLast=" + csjEcpmLast + " > " + AppSettings.BASE_AMOUNT);
                // The ad is stored even when refused below; showAdFromHighestBidder still needs
                // csjEcpm > 0, which only handlePlatformLoaded sets.
                csjRewardAd = ad;
                // Without a mediation manager the ad cannot pass the readiness check at show time,
                // so it counts as failed.
                if (ad.getMediationManager() != null) {
                    // 条件1：今日未展示过穿山甲广告
                    // 条件2：穿山甲上次ECPM不低于基础价的两倍
                    // 条件3：穿山甲上次ECPM不低于优量汇当前ECPM
                    if (csjShowCount == 0 ||
                            csjEcpmLast >= AppSettings.BASE_AMOUNT * 2.0 ||
                            csjEcpmLast >= ylhEcpm) {
                        // 满足任一条件，视为加载成功
                        handlePlatformLoaded("CSJ", csjEcpmLast);
                    } else {
                        // 不满足任何条件，视为加载失败
                        handlePlatformFailed("CSJ");
                    }
                } else {
                    handlePlatformFailed("CSJ");
                }
            }

            // Cache callbacks are not used; readiness is checked at show time through the
            // mediation manager.
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            }

            @Override
            public void onRewardVideoCached() {
            }

        });
    }

    /**
     * 加载优量汇激励视频
     */
    private void loadYlhAd() {
        // At the YLH limit, CSJ is tried after 1 second when it passes the usual CSJ conditions
        // and has 3 or fewer failures.
        if (isDailyLimitReached("YLH")) {
            LogUtil.d(TAG, "ylh 已达到每日展示上限: " + ylhShowCount + "/" + ylhDailyLimit);
            if (!isDailyLimitReached("CSJ") && (csjShowCount == 0 || (csjShowCount <= csjDailyLimit && csjEcpmLast >= AppSettings.BASE_AMOUNT * 2.0))) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!isFinishing() && failCounts.getOrDefault("CSJ", 0) <= 3) {
                        loadCsjAd();
                    }
                }, 1000);
            }
            return;
        }
        // After at least one YLH show today, two or more YLH failures stop YLH requests and divert
        // to CSJ.
        if (ylhShowCount > 0 && failCounts.getOrDefault("YLH", 0) > 1) {
            LogUtil.d(TAG, "ylh 停止请求 > " + ylhShowCount + " : " + ylhRawEcpm + " < " + AppSettings.BASE_AMOUNT);
            if (csjShowCount == 0 || (csjShowCount <= csjDailyLimit && csjEcpmLast >= AppSettings.BASE_AMOUNT * 2.0)) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!isFinishing() && failCounts.getOrDefault("CSJ", 0) <= 3) {
                        loadCsjAd();
                    }
                }, 1000);
            }
            return;
        }
        ylhPosId = AppSettings.GDT_INTERSTITIAL_POS_ID;
        // Reuses or rebuilds the ad; loadAD answers through onADLoad or onError on this activity.
        ylhRewardAd = getRewardVideoAD();
        if (ylhRewardAd != null) {
            adLoaded = false;            // 重置加载成功标记
            ylhRewardAd.loadAD();
        } else {
            handlePlatformFailed("YLH");
            // 失败后尝试穿山甲
            if (csjShowCount == 0 || (csjShowCount <= csjDailyLimit && csjEcpmLast >= AppSettings.BASE_AMOUNT * 2.0)) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!isFinishing() && failCounts.getOrDefault("CSJ", 0) <= 3) {
                        loadCsjAd();
                    }
                }, 1000);
            }
        }
    }

    private void logBids(List<PlatformBid> bids) {
        // Logs the ranked bids in order, e.g. "[比价平台]YLH:1200.0 CSJ:980.0 ".
        StringBuilder sb = new StringBuilder("[比价平台]");
        for (PlatformBid b : bids) {
            sb.append(b.platform);
            sb.append(":");
            sb.append(b.ecpm);
            sb.append(" ");
        }
        LogUtil.d(TAG, sb.toString());
    }

    /**
     * 公共类：用于在比价时排序
     */
    private static class PlatformBid {
        /**
         * One candidate in a round: the platform name used by the show switch, and the ECPM it is
         * ranked by.
         */
        String platform;
        double ecpm;

        PlatformBid(String platform, double ecpm) {
            this.platform = platform;
            this.ecpm = ecpm;
        }
    }

    /**
     * 显示奖励弹窗
     *
     * @param message 奖励数值
     * @param tips    提示文字
     */
    public void showRewardDialog(String message, String tips) {
        // Refuses when finishing or destroyed; otherwise shows on the UI thread, creating the
        // dialog when none is held.
        if (isFinishing() || isDestroyed()) {
            LogUtil.d(TAG, "弹窗条件不满足: isFinishing=" + isFinishing() + ", isDestroyed=" + isDestroyed());
            return;
        }
        runOnUiThread(() -> {
            try {
                if (rewardDialog == null) {
                    rewardDialog = new RewardDialog(this);
                }
                rewardDialog.showReward(message, tips);
            } catch (Exception e) {
                LogUtil.e(TAG, "弹窗异常" + e);
            }
        });
    }

    /**
     * 按区间放大穿山甲ECPM，无效值时返回默认值
     */
    private double boostCsjEcpm(double ecpm) {
        // Bands are checked from high to low: above 20000 times 1.2, above 10000 times 1.5, above
        // 5000 times 1.8, else unchanged, e.g. 6000 gives 10800, 25000 gives 30000 and 5000 stays
        // 5000; non-positive input returns 39996.
        if (ecpm <= 0) return 39996;
        if (ecpm > 20000) return ecpm * 1.2;
        if (ecpm > 10000) return ecpm * 1.5;
        if (ecpm > 5000) return ecpm * 1.8;
        return ecpm;
    }

    /**
     * 记录平台今日展示次数
     *
     * @param platform 平台名称
     */
    private void recordShow(String platform) {
        // Increments the in-memory count and writes it under today's key, keeping
        // isDailyLimitReached in step with the fields; other platform names only log 0.
        String currentDate = getToday();
        int newCount = 0;
        switch (platform) {
            case "YLH":
                newCount = ++ylhShowCount;
                PrefsStore.putOauth(KEY_YLH_DAILY_COUNT + currentDate, newCount);
                break;
            case "CSJ":
                newCount = ++csjShowCount;
                PrefsStore.putOauth(KEY_CSJ_DAILY_COUNT + currentDate, newCount);
                break;
            default:
                break;
        }
        LogUtil.d(TAG, platform + " 今日展示次数: " + newCount);
        updateCountViews();
    }

    /**
     * 恢复今日广告展示次数，日期变更时重置
     */
    private void restoreDailyCounts() {
        // On a new day, today's keys are written as 0 and the date is remembered; on the same day
        // the fields are reloaded from today's keys. Keys of earlier days stay in PrefsStore.
        String currentDate = getToday();
        String lastShowDate = (String) PrefsStore.getOauth(KEY_LAST_SHOW_DATE, "");
        if (!TextUtils.equals(currentDate, lastShowDate)) {
            LogUtil.d(TAG, "检测到日期变更，重置每日广告展示次数: " + lastShowDate + " -> " + currentDate);
            PrefsStore.putOauth(KEY_YLH_DAILY_COUNT + currentDate, 0);
            PrefsStore.putOauth(KEY_CSJ_DAILY_COUNT + currentDate, 0);
            PrefsStore.putOauth(KEY_LAST_SHOW_DATE, currentDate);
            ylhShowCount = 0;
            csjShowCount = 0;
        } else {
            ylhShowCount = (Integer) PrefsStore.getOauth(KEY_YLH_DAILY_COUNT + currentDate, 0);
            csjShowCount = (Integer) PrefsStore.getOauth(KEY_CSJ_DAILY_COUNT + currentDate, 0);
            LogUtil.d(TAG, "恢复今日广告展示次数: " + "Y=" + ylhShowCount + ", C=" + csjShowCount + ", K=" + ksShowCount + ", B=" + bdShowCount + ", M=" + mtShowCount);
        }
    }

    /**
     * 广告奖励发放处理
     */
    private void handleReward() {
        // Called from both SDK reward callbacks; currentPlatform must already name the shown
        // platform.
        LogUtil.d(TAG, "[有效平台]" + currentPlatform + ", 有效=" + isPlatformValid(currentPlatform) + ", 状态=" + rewardProcessed + ", ECPM=" + getPlatformEcpm(currentPlatform));
        // Refuses a second payout for the same show, a finishing activity, or a platform without a
        // bid this round, showing a 0 reward with an error hint instead.
        if (isFinishing() || rewardProcessed || !isPlatformValid(currentPlatform)) {
            LogUtil.e(TAG, currentPlatform + " isFinishing=" + isFinishing() + ", mIsRewardProcessed=" + rewardProcessed);
            showRewardDialog("0", "异常!请退出重来!");
            return;
        }
        // Set before any work so a callback arriving meanwhile is refused; cleared again on
        // failure below and before the next show.
        rewardProcessed = true;
        try {
            // Worked path: ECPM 4500 gives tier 450 points, unchanged by discountReward, and the
            // log shows 10%.
            double Ecpm = getPlatformEcpm(currentPlatform);
            RewardTier tier = getRewardTier(Ecpm);
            int parsedEcpm = discountReward(tier.amount);
            runOnUiThread(() -> {
                showRewardDialog(String.valueOf(parsedEcpm), tier.message);
                // The progress update is posted to run after the dialog has been queued.
                new Handler(Looper.getMainLooper()).post(() -> {
                    LogUtil.e(TAG, "[最终平台]" + currentPlatform + " " + Ecpm + " : " + parsedEcpm
                            + " > " + (int) (parsedEcpm / Ecpm * 100) + "%");
                    TaskProgress progress = findProgress(currentTaskId);
                    if (progress == null) {
                        LogUtil.e(TAG, "未找到对应任务: " + currentTaskId);
                        return;
                    }
                    // Points are added to the current task; on completion it is reported once and
                    // isSubmitted then blocks later reports for that task.
                    progress.addEcpm(parsedEcpm);
                    progress.lastUpdatedDate = getToday();
                    if (progress.isCompleted()) {
                        reportTaskCompleted(progress);
                        progress.isSubmitted = true;
                    }
                    // The whole list is saved after every reward so progress survives a restart.
                    saveProgress(progressList);
                    String slotId = getSlotId(currentPlatform);
                    // The reward record uses the pre-discount ECPM as FinalEcpm and the credited
                    // points as Ecpm.
                    reportAdReward(currentPlatform, slotId, Ecpm, parsedEcpm, "V", true);
                    if (!isFinishing() && taskAdapter != null) {
                        // Only the tapped row is refreshed.
                        taskAdapter.notifyItemChanged(currentPosition);
                    }
                });
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception " + e);
            // Reopens the gate if computing the reward throws; errors inside the posted blocks run
            // later and do not reach this catch.
            rewardProcessed = false;
        }
    }

}
