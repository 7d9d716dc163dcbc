/*
 * Drives the home keys screen. It reads door keys and the door password from ZghlMClient, shows
 * the keys in a grid and the password as eight digit cells, and starts a door opening when a gate
 * key is tapped. A tap starts a progress animation, a 6-second countdown and an openDoor request.
 * Success arrives through that request's listener or EventBus code 30001 and plays the success
 * animation; a countdown that ends with the key still not open plays the failure animation and
 * dialog. Unread notices and task ads are merged into displayItems, a carousel that scrollTask
 * rotates every 3 seconds from onResume (via refreshData) until onPause. pendingCountdowns keeps
 * pull-to-refresh disabled while door countdowns run.
 */
package com.fenlanor.openui.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.DoorKeyInfo;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.NoticeItem;
import com.fenlanor.openui.beans.TaskAdBean;
import com.fenlanor.openui.dialog.AdDialog;
import com.fenlanor.openui.ui.key.AllKeysActivity;
import com.fenlanor.openui.ui.key.QRCodeActivity;
import com.fenlanor.openui.ui.services.BluetoothOpenDoorActivity;
import com.fenlanor.openui.ui.services.ContactPropertyActivity;
import com.fenlanor.openui.ui.services.PwdOpenDoorActivity;
import com.fenlanor.openui.ui.services.VisitorPassCodeActivity;
import com.fenlanor.openui.utils.AppContextHolder;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.DoorAnimationHelper;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.SpUtil;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.views.CustomCircleProgressBar;
import com.fenlanor.openui.views.NoticeAnim;
import com.fenlanor.openui.views.ZGHLHeader;
import com.fenlanor.openui.wxapi.OpenApiClient;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener: initView registers it on every clickable view, and
 * onClick dispatches by view id.
 */
@SuppressLint("ValidFragment")
public class KeyFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "KeyFragment";
    /**
     * Filled lazily by getInstance only; newInstance always returns a fresh fragment and never
     * touches this field.
     */
    protected static KeyFragment instance;

    /**
     * Refresh is turned off in startProgressAnim and turned back on when pendingCountdowns drops
     * to 0.
     */
    public SmartRefreshLayout refreshLayout;
    private ImageView qrImage;
    private ImageView adsTaskImage;
    private TextView allKeysText;
    private TextView noKeyText;
    private RecyclerView keysRecycler;
    private RecyclerView numberRecycler;
    private TextView createCodeText;
    private TextView createBluetoothText;
    private RelativeLayout openCodeLayout;
    private LinearLayout createCodeLayout;
    private LinearLayout widthLayout;
    private LinearLayout noticeDetailLayout;
    private LinearLayout allNoticeLayout;
    private LinearLayout layoutToNoticeList;
    private TextView noticeTitleText;
    private TextView noticeMsgText;
    private ImageView redDot;

    /*layout_width 布局的宽度*/
    private int containerWidth;
    /**
     * Width animators for the keys label, the notice bar and the notice detail panel; they are
     * built in initNoticeAnims, after initView has found their views.
     */
    private NoticeAnim allKeysAnim, allNoticeAnim, noticeDetailAnim;
    /**
     * Positions in this list are also the indexes used for keyImages, keyProgressBars and the
     * countdown of each tapped key.
     */
    private ArrayList<DoorKeyInfo> keyInfos = new ArrayList<>();
    private CommonAdapter<DoorKeyInfo> keyAdapter;
    /**
     * Must hold at least 8 characters, because setupPasswordDigits takes one substring per cell
     * for indexes 0 to 7.
     */
    private String doorPassword;

    /**
     * Slots indexed by key position, sized 3 in initData. A tap fills a slot, and the end of the
     * success or fail animation nulls it again; playOpenResult does nothing for an empty slot.
     */
    public CustomCircleProgressBar[] keyProgressBars;
    public ImageView[] keyImages;
    /**
     * Makes refreshData fetch unread notices only on its first run; onDestroy resets it so a later
     * lifecycle fetches again.
     */
    protected boolean noticeLoaded = false;
    private TextView closeAdText;
    /**
     * Mirrors the JSON cached under "unread_notice_list"; loadCachedNotices replaces its contents
     * from that cache, and server results overwrite both.
     */
    private List<NoticeItem> unreadNotices = new ArrayList<>();
    /**
     * Created in initData and handed to DoorAnimationHelper so onDestroy can clear its pending
     * messages.
     */
    private Handler animHandler;
    /**
     * Holds only the most recently started countdown, which is the one onDestroy cancels.
     */
    private CountDownTimer countDownTimer;
    /**
     * Incremented by each startCountdown and decremented when a timer ends or sees its key open;
     * refresh is re-enabled only when it reaches 0.
     */
    private int pendingCountdowns;
    private AlertDialog openFailDialog;
    private AlertDialog adDialog;
    /**
     * Mixed NoticeItem and TaskAdBean entries; the head entry is the one bound to the notice
     * panel.
     */
    private List<Object> displayItems = new ArrayList<>();
    private Handler scrollHandler = new Handler();
    /**
     * Moves the head item to the tail, shows the new head, then reschedules itself. For example
     * [N1, A1, A2] becomes [A1, A2, N1] and A1 is shown. It keeps re-posting every 3000 ms even
     * when the list is empty, until onPause removes it.
     */
    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!displayItems.isEmpty()) {
                Object first = displayItems.remove(0);
                displayItems.add(first);
                showNoticeItem(false);
            }
            scrollHandler.postDelayed(this, 3000);
        }
    };

    /**
     * taskAds is filled by loadTaskAds and taobaoAds by loadTaobaoAds; buildDisplayItems appends
     * both after the notices.
     */
    public List<TaskAdBean> taskAds = new ArrayList<>();
    public List<TaskAdBean> taobaoAds = new ArrayList<>();


    public static KeyFragment newInstance() {
        return new KeyFragment();
    }

    /**
     * Synchronized so that concurrent callers cannot create two instances.
     */
    public static final synchronized KeyFragment getInstance() {
        if (instance == null) {
            instance = new KeyFragment();
        }
        return instance;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ad layout is chosen only when AppSettings.pushReady is set and the ad-free expiry in
        // "wx_advip_expires" (epoch millis, default 0) is not in the future. With no stored
        // expiry, pushReady alone selects the ad layout.
        int layoutRes = R.layout.fragment_key_noad;
        long expire = (long) SpUtil.get("wx_advip_expires", 0L);
        if (AppSettings.pushReady && expire <= System.currentTimeMillis()) {
            layoutRes = R.layout.fragment_key_ad;
        }
        return inflater.inflate(layoutRes, container, false);
    }

    /**
     * Looks up the platform "status_bar_height" dimension and returns 0 if the resource id is not
     * found; initView uses it to push the QR icon below the status bar.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 向右平移的动画
     */
    private void expandNotice() {
        // Stores the container width, which collapseNotice reuses, and stretches the panels with a
        // duration argument of 80. Integer division gives, for a width of 900: keys label 300,
        // notice bar 600, detail panel from 0 to 675.
        containerWidth = this.widthLayout.getWidth();
        allKeysAnim.setChangeWidthAnim(allKeysText.getWidth(), containerWidth / 3, 80);
        allKeysAnim.start();

        allNoticeAnim.setChangeWidthAnim(allNoticeLayout.getWidth(), containerWidth / 3 * 2, 80);
        allNoticeAnim.start();

        noticeDetailAnim.setChangeWidthAnim(0, containerWidth / 4 * 3, 80);
        noticeDetailAnim.start();

        redDot.setVisibility(View.VISIBLE);

    }

    /**
     * 向左平移的动画
     */
    private void collapseNotice() {
        // Targets half the width stored by the last expandNotice for both the label and the notice
        // bar, and 0 for the detail panel. With 900 stored: 450, 450, 0. Until expandNotice has
        // run, the stored width is 0.
        allKeysAnim.setChangeWidthAnim(allKeysText.getWidth(), containerWidth / 2, 80);
        allKeysAnim.start();

        allNoticeAnim.setChangeWidthAnim(allNoticeLayout.getWidth(), containerWidth / 2, 80);
        allNoticeAnim.start();

        noticeDetailAnim.setChangeWidthAnim(noticeDetailLayout.getWidth(), 0, 80);
        noticeDetailAnim.start();

        redDot.setVisibility(View.GONE);
    }

    /**
     * 更新轮播数据
     */
    private void refreshCarousel() {
        // When the merged list is empty nothing is shown or collapsed, so the panel keeps its
        // current state.
        buildDisplayItems();
        if (!displayItems.isEmpty()) {
            showNoticeItem(true);
        }
    }

    /**
     * 合并通知和广告数据
     */
    private void buildDisplayItems() {
        // Notices go first, then task ads, then Taobao ads, so after each rebuild an unread notice
        // is shown ahead of any ad.
        displayItems.clear();
        if (!unreadNotices.isEmpty()) {
            displayItems.addAll(unreadNotices);
        }
        if (taskAds != null && !taskAds.isEmpty()) {
            displayItems.addAll(taskAds);
        }
        if (taobaoAds != null && !taobaoAds.isEmpty()) {
            displayItems.addAll(taobaoAds);
        }
    }

    /**
     * 显示开门密码
     */
    private void setupPasswordDigits() {
        // Builds an 8-column grid with one cell per password character. Cells at positions 4 to 7
        // get the outlined background, and tapping any cell forwards to openCodeLayout's click,
        // which opens PwdOpenDoorActivity.
        doorPassword = ZghlMClient.getInstance().getDoorPassword();
        numberRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 8));
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            data.add(doorPassword.substring(i, i + 1));
        }

        numberRecycler.setAdapter(new CommonAdapter<String>(getActivity(), R.layout.item_main_number, data) {
            @Override
            protected void convert(ViewHolder holder, String item, final int position) {
                holder.setText(R.id.text_code, item);
                if (position > 3) {
                    holder.setBackgroundRes(R.id.text_code, R.drawable.main_code_bg_rect_line);
                }
                holder.setOnClickListener(R.id.text_code, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCodeLayout.performClick();
                    }
                });
            }
        });
    }

    /**
     * 清除弹窗
     */
    private void dismissDialogs() {
        // Clears both dialog references even when a dialog was not showing. An exception from
        // dismissing the ad dialog is logged and not rethrown.
        if (openFailDialog != null && openFailDialog.isShowing()) {
            openFailDialog.dismiss();
        }
        openFailDialog = null;

        if (adDialog != null && adDialog.isShowing()) {
            try {
                adDialog.dismiss();
            } catch (Exception e) {
                LogUtil.d(TAG, "Dismiss dialog error: " + e);
            }
        }
        adDialog = null;
    }

    /**
     * 显示视觉加载的圆形进度条View
     */
    public void startProgressAnim(View clickView, CustomCircleProgressBar progressBar, int areaType) {
        // A null view returns before refresh is disabled, so no countdown balance is affected. The
        // areaType is 1 for public gates and 2 for building gates, per the caller in setupKeyList.
        if (clickView == null) {
            return;
        }
        // 禁止下啦刷新
        refreshLayout.setEnableRefresh(false);
        DoorAnimationHelper.playOpening(getContext(), clickView, progressBar, 1, areaType);
    }

    /**
     * Runs for second*1000 ms with a tick every 1000 ms; a second value of 6 gives 6000 ms. The
     * index i must be valid in keyInfos for the timer's whole life, because each callback reads
     * keyInfos.get(i).
     */
    public void startCountdown(final int i, int second, final String text) {
        // 增加倒计时数
        pendingCountdowns++;
        countDownTimer = new CountDownTimer(second * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (keyInfos.get(i) == null) {
                    return;
                }
                // A key marked open by onDoorOpened stops its own timer on the next tick.
                // Cancelling here prevents onFinish, so the failure path is skipped and the count
                // is decremented in this branch instead.
                if (keyInfos.get(i).isOpen()) {
                    //如果已经开门了，则取消倒计时
                    this.cancel();
                    // 减少倒计时数
                    pendingCountdowns--;
                }
                // Checked on every tick, so refresh comes back as soon as the last pending
                // countdown has ended, not only in onFinish.
                if (pendingCountdowns == 0) {
                    refreshLayout.setEnableRefresh(true);
                }
            }

            @Override
            public void onFinish() {
                if (keyInfos.get(i) == null) {
                    return;
                }
                // Reaching the end with the key still not open is the only place the failure
                // result is triggered, because openDoor ignores errors.
                if (!keyInfos.get(i).isOpen()) {
                    playOpenResult(i, false, 1, text);
                }
                // 减少倒计时数
                pendingCountdowns--;
                if (pendingCountdowns == 0) {
                    // 允许下拉刷新
                    refreshLayout.setEnableRefresh(true);
                }
            }
        }.start();
    }

    /**
     * Success vibrates for 200 ms and plays the success animation. Failure shows the failure
     * dialog while the activity is alive, then plays the retract animation. Both animation
     * listeners null slot i afterwards, so a second result for the same key does nothing until it
     * is tapped again.
     */
    public synchronized void playOpenResult(int i, boolean isSuccess, int errorType, String failMessage) {
        if (keyImages == null || keyImages.length <= 0 || keyImages[i] == null) {
            return;
        }
        if (isSuccess) {
            AppContextHolder.vibrate(hostActivity, 200L);
            DoorAnimationHelper.playSuccess(getContext(), null, keyImages[i], keyProgressBars[i], 1, animHandler,
                    errorType, new DoorAnimationHelper.OnAnimSuccessListener() {
                        @Override
                        public void onAnimationEnd() {
                            keyImages[i] = null;
                            keyProgressBars[i] = null;
                        }
                    });
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                //弹出开门异常dialog
                showOpenFailDialog(failMessage);
            }
            // 加载失败需要收回
            DoorAnimationHelper.playFail(null, keyImages[i], keyProgressBars[i], 1, animHandler,
                    errorType, new DoorAnimationHelper.OnAnimFailListener() {
                        @Override
                        public void onAnimationEnd() {
                            keyImages[i] = null;
                            keyProgressBars[i] = null;
                        }
                    });
        }
    }

    /**
     * On a parsed result the list is cached and the carousel rebuilt. isShow true only allows the
     * panel to expand, when notices exist; isShow false only allows it to collapse, when the list
     * is empty, unparsable or the call fails.
     */
    private void loadUnreadNotices(final boolean isShow, int type) {
        ZghlMClient.getInstance().getNoticeUnRead(type, new ZghlStateListener() {
            @Override
            public void onError(int errorCode, String message) {
                if (!isShow) {
                    collapseNotice();
                }
            }

            @Override
            public void onSuccess(int code, String data) {
                List<NoticeItem> temp = NetDataFormat.getDataByTArray(data, NoticeItem.class);
                if (temp != null) {
                    SpUtil.put("unread_notice_list", NetDataFormat.toJSONString(temp));
                    unreadNotices.clear();
                    unreadNotices.addAll(temp);
                    refreshCarousel();
                    if (!temp.isEmpty()) {
                        if (isShow) {
                            expandNotice();
                        }
                    } else {
                        if (!isShow) {
                            collapseNotice();
                        }
                    }
                } else {
                    if (!isShow) {
                        collapseNotice();
                    }
                }
            }
        });
    }

    /**
     * The success string is handed to onDoorOpened, which matches it against key guids; errors are
     * ignored here, leaving the countdown to report failure.
     */
    private void openDoor(final String guid, final int i) {
        ZghlMClient.getInstance().openDoor(guid, new ZghlStateListener() {
            @Override
            public void onSuccess(int code, String magName) {
                onDoorOpened(magName);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    /**
     * Returns an empty list when the client has no key JSON; otherwise the list is parsed into
     * DoorKeyInfo objects.
     */
    private List<DoorKeyInfo> loadKeys() {
        List<DoorKeyInfo> doorKeyInfos = new ArrayList<>();
        String keys = ZghlMClient.getInstance().getKeys();
        if (!TextUtils.isEmpty(keys)) {
            doorKeyInfos = NetDataFormat.getDataByTArray(keys, DoorKeyInfo.class);
        }
        return doorKeyInfos;
    }

    /**
     * 处理开门事件
     */
    private void onDoorOpened(String guid) {
        // Runs only while the fragment is visible. The first key whose guid matches is marked
        // open, which stops its countdown, and the success animation plays with errorType 5. The
        // ad popup opens on every visible call, even when no key matches.
        if (isVisible()) {
            for (int i = 0; i < keyInfos.size(); i++) {
                if (TextUtils.equals(guid, keyInfos.get(i).getGuid())) {
                    //收回圆形动画
                    keyInfos.get(i).setOpen(true);
                    playOpenResult(i, true, 5, "");
                    break;
                }
            }
            showAdPopup();
        }
    }

    /**
     * 显示轮播的第一条通知或广告
     */
    private void showNoticeItem(boolean showNext) {
        // Notice heads show the red dot and open notice detail; task ad heads hide it and open the
        // task. The click listener set here replaces the fragment-wide listener from initView. An
        // empty list collapses the panel.
        if (!displayItems.isEmpty()) {
            Object first = displayItems.get(0);
            if (first instanceof NoticeItem) {
                final NoticeItem item = (NoticeItem) first;
                noticeTitleText.setText(item.getNotice_title());
                noticeMsgText.setText(item.getNotice_body());
                noticeDetailLayout.setOnClickListener(v -> openNoticeDetail());
                redDot.setVisibility(View.VISIBLE);
            } else if (first instanceof TaskAdBean) {
                final TaskAdBean item = (TaskAdBean) first;
                noticeTitleText.setText(item.getName());
                noticeMsgText.setText(item.getDetail());
                noticeDetailLayout.setOnClickListener(v -> openTaskDetail(item));
                redDot.setVisibility(View.GONE);
            }
            if (showNext) {
                expandNotice();
            }
        } else {
            collapseNotice();
        }
    }

    /**
     * 广告弹窗
     */
    private void showAdPopup() {
        // A new AdDialog is built on each call; it is not stored in the adDialog field, so
        // dismissDialogs does not close it.
        AdDialog adDialog = new AdDialog(getActivity());
        adDialog.showDialog();
    }

    /**
     * 查看一条最新消息详情
     */
    private void openNoticeDetail() {
        // Reloads the cache first, then opens the first cached notice. That notice is removed from
        // the list and the cache before launch, so it is not shown again; the result comes back in
        // onActivityResult under request code 137.
        if (!loadCachedNotices().isEmpty()) {
            Intent intent = new Intent(getContext(), NoticeActivity.class);
            intent.putExtra("notice_uid", unreadNotices.get(0).getUid());
            intent.putExtra("title", unreadNotices.get(0).getNotice_source());
            intent.putExtra("status", 0);
            unreadNotices.remove(0);
            SpUtil.put("unread_notice_list", NetDataFormat.toJSONString(unreadNotices));
            startActivityForResult(intent, 137);
        }
    }

    /**
     * 进入任务详情
     */
    private void openTaskDetail(TaskAdBean taskAd) {
        LogUtil.d(TAG, "toTaskDetail: " + taskAd.toString());
        // Only Taobao entries carry the exact url "taobao". Task ad urls always get "?id="
        // appended in loadTaskAds, so they never match and go to ADRewardActivity with their id.
        if (taskAd.getUrl() != null && taskAd.getUrl().equals("taobao")) {
            startAct(TaokeActivity.class);
        } else {
            Intent intent = new Intent(getContext(), ADRewardActivity.class);
            intent.putExtra("task_id", taskAd.getAdid());
            startActivity(intent);
        }
    }

    /**
     * The default "[]" yields an empty list when nothing is cached. It returns the field itself,
     * so callers iterate and mutate unreadNotices directly.
     */
    private List<NoticeItem> loadCachedNotices() {
        unreadNotices.clear();
        String json = (String) SpUtil.get("unread_notice_list", "[]");
        unreadNotices.addAll(NetDataFormat.getDataByTArray(json, NoticeItem.class));
        return unreadNotices;
    }


    private void initNoticeAnims() {
        this.allKeysAnim = new NoticeAnim(this.hostActivity, allKeysText);
        this.allNoticeAnim = new NoticeAnim(this.hostActivity, allNoticeLayout);
        this.noticeDetailAnim = new NoticeAnim(this.hostActivity, noticeDetailLayout);
    }

    /**
     * The grid gets one column per key, so all keys sit on a single row; three keys give three
     * columns. No keys shows the empty text and hides the grid.
     */
    private void setupKeyList() {
        keyInfos.clear();
        keyInfos.addAll(loadKeys());
        if (keyInfos == null || keyInfos.isEmpty()) {
            noKeyText.setVisibility(View.VISIBLE);
            keysRecycler.setVisibility(View.INVISIBLE);
        } else {
            int size = keyInfos.size();
            keysRecycler.setLayoutManager(new GridLayoutManager(getActivity(), size));
            keyAdapter = new CommonAdapter<DoorKeyInfo>(getActivity(), R.layout.item_main_keys, keyInfos) {
                @Override
                protected void convert(ViewHolder holder, final DoorKeyInfo item, final int position) {
                    holder.setVisible(R.id.text_area_name, true);
                    // Gate keys use gate_type "1" or "2" to pick the card background; any other
                    // value leaves the layout's default.
                    if (TextUtils.equals("gate", item.getKey_type())) {
                        //小区门卡
                        holder.setText(R.id.text_name, item.getGate_name());
                        holder.setText(R.id.text_area_name, item.getProject_name());
                        if (TextUtils.equals(item.getGate_type(), "1")) {
                            holder.setBackgroundRes(R.id.img_key_bg, R.drawable.main_key_bg_1);
                        } else if (TextUtils.equals(item.getGate_type(), "2")) {
                            holder.setBackgroundRes(R.id.img_key_bg, R.drawable.main_key_bg_2);
                        }
                        holder.setOnClickListener(R.id.img_key_bg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped image and progress bar are stored by position for
                                // playOpenResult. The image is disabled so repeated taps cannot
                                // start a second opening while this one runs.
                                keyImages[position] = holder.getView(R.id.img_key_bg);
                                keyImages[position].setEnabled(false);
                                keyProgressBars[position] = holder.getView(R.id.img_key_progress);

                                // A gate_type other than "1" or "2" starts no progress animation,
                                // but the countdown and open request below still run.
                                if (TextUtils.equals(item.getGate_type(), "1")) {//公共区域
                                    //显示视觉加载的圆形进度条View
                                    startProgressAnim(v, keyProgressBars[position], 1);
                                } else if (TextUtils.equals(item.getGate_type(), "2")) {//楼栋区域
                                    //显示视觉加载的圆形进度条View
                                    startProgressAnim(v, keyProgressBars[position], 2);
                                }

                                // Clearing the flag first stops an earlier success from cancelling
                                // the new countdown on its first tick.
                                item.setOpen(false);
                                //开始倒计时，用于6秒后自动恢复初始化界面
                                startCountdown(position, 6, "");
                                openDoor(item.getGuid(), position);
                            }
                        });
                    } else {
                        //其余门卡调用该方法即可
                        convertOtherKey(holder, item, position);
                    }
                }
            };
            keysRecycler.setAdapter(keyAdapter);
            noKeyText.setVisibility(View.INVISIBLE);
            keysRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook for key types other than "gate"; here it only logs the position.
     */
    protected void convertOtherKey(ViewHolder holder, final DoorKeyInfo item, final int position) {
        LogUtil.e("adapterConvert", "adapterConvert position=" + position);
    }

    @Override
    public void initView(View view) {
        // View lookups must complete before initNoticeAnims at the end, because the animators bind
        // to these views.
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh);
        qrImage = (ImageView) view.findViewById(R.id.img_qr);
        adsTaskImage = (ImageView) view.findViewById(R.id.iv_adstask);
        closeAdText = (TextView) view.findViewById(R.id.tv_closead);
        allKeysText = (TextView) view.findViewById(R.id.text_all_keys);
        allNoticeLayout = (LinearLayout) view.findViewById(R.id.layout_notice_all);
        layoutToNoticeList = (LinearLayout) view.findViewById(R.id.layout_to_notice_list);
        redDot = view.findViewById(R.id.red_dot);
        widthLayout = (LinearLayout) view.findViewById(R.id.layout_width);
        noticeDetailLayout = (LinearLayout) view.findViewById(R.id.layout_notice_detail);
        noticeTitleText = (TextView) view.findViewById(R.id.tv_notice_title);
        noticeMsgText = (TextView) view.findViewById(R.id.tv_notice_msg);
        noKeyText = (TextView) view.findViewById(R.id.text_no_key);
        keysRecycler = (RecyclerView) view.findViewById(R.id.recy_keys);
        numberRecycler = (RecyclerView) view.findViewById(R.id.recy_number);
        createCodeText = (TextView) view.findViewById(R.id.text_create_code);
        createBluetoothText = (TextView) view.findViewById(R.id.text_create_bluetooth);
        openCodeLayout = (RelativeLayout) view.findViewById(R.id.layout_open_code);
        createCodeLayout = (LinearLayout) view.findViewById(R.id.layout_create_code);
        // set on click listener
        closeAdText.setOnClickListener(this);
        qrImage.setOnClickListener(this);
        adsTaskImage.setOnClickListener(this);
        allKeysText.setOnClickListener(this);
        layoutToNoticeList.setOnClickListener(this);
        noticeDetailLayout.setOnClickListener(this);
        createCodeLayout.setOnClickListener(this);
        openCodeLayout.setOnClickListener(this);
        createCodeText.setOnClickListener(this);
        createBluetoothText.setOnClickListener(this);

        // A pull posts event 10002 only; the spinner stops when onEventMainThread receives 10003.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //通知更新列表
                EventBus.getDefault().post(new EventBusBean<>(0, 10002, ""));
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(getContext()));
        refreshLayout.setHeaderHeight(60.0f);
        // Offsets the QR icon by the status bar height plus 10 dp so it sits below the status bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) qrImage.getLayoutParams();
        params.topMargin = getStatusBarHeight() + DensityUtil.dp2px(10.0f);
        qrImage.setLayoutParams(params);

        initNoticeAnims();
    }

    @Override
    public void initData() {
        // Slots are fixed at 3 and must be allocated before any key tap writes into them.
        animHandler = new Handler();
        keyImages = new ImageView[3];
        keyProgressBars = new CustomCircleProgressBar[3];
        setupKeyList();
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public boolean hasEventBus() {
        return true;
    }


    /**
     * Skipped when the view or activity is not ready. The password and task ads reload on every
     * resume, unread notices only once per noticeLoaded cycle, and the carousel task is posted
     * again after onPause removed it.
     */
    public void refreshData() {
        if (getView() == null || getActivity() == null) {
            LogUtil.d(TAG, "refreshData: 视图未准备好，跳过");
            return;
        }
        setupPasswordDigits();
        if (!noticeLoaded) {
            loadUnreadNotices(true, 2);
            noticeLoaded = true;
        }
        loadTaskAds();
        //再次开启定时任务
        scrollHandler.postDelayed(scrollTask, 3000);
    }

    /**
     * 关闭广告弹窗
     */
    public void showClosableAd() {
        // Any open ad dialog is dismissed before a new one is built, and outside touches do not
        // cancel it. Dialog creation errors are logged only.
        if (adDialog != null && adDialog.isShowing()) {
            try {
                adDialog.dismiss();
            } catch (Exception e) {
                LogUtil.d(TAG, "Dismiss dialog error: " + e);
            }
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, R.style.MyDialogStyle);
            View adDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_closead, null);
            adDialog = builder.setView(adDialogView).create();
            adDialog.setCanceledOnTouchOutside(false);

            adDialogView.findViewById(R.id.iv_closead).setOnClickListener(v -> {
                if (adDialog != null) {
                    adDialog.dismiss();
                }
                // Guarantees an ad-free window of at least two minutes from now. If the stored
                // expiry is earlier than now plus 120000 ms, it is moved to that point; a later
                // expiry is kept. While the expiry stays in the future, createView picks the no-ad
                // layout.
                long expire = (long) SpUtil.get("wx_advip_expires", 0L);
                if (expire < System.currentTimeMillis() + 120000L) {
                    SpUtil.put("wx_advip_expires", System.currentTimeMillis() + 120000L);
                }
                EventBus.getDefault().post(new EventBusBean<>(0, 11015, ""));
            });

            adDialogView.findViewById(R.id.text_addevice).setOnClickListener(v -> {
                if (adDialog != null) {
                    adDialog.dismiss();
                }
            });

            adDialogView.findViewById(R.id.text_advip).setOnClickListener(v -> {
                if (adDialog != null) {
                    adDialog.dismiss();
                }
                try {
                    // The user's phone number is passed to the mini program as the my_phone query
                    // parameter. Any exception is logged and shown as a toast.
                    String token = ZghlMClient.getInstance().getUserPhone();
                    // 小程序ID
                    String appID = "YOUR_WECHAT_APP_ID";
                    IWXAPI api = WXAPIFactory.createWXAPI(this.hostActivity, appID);
                    WXLaunchMiniProgram.Req wxLaunchMiniProgramReq = new WXLaunchMiniProgram.Req();
                    wxLaunchMiniProgramReq.userName = "YOUR_MINI_PROGRAM_ID";
                    wxLaunchMiniProgramReq.path = "/pages/home/index?my_phone=" + token;
                    wxLaunchMiniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                    api.sendReq(wxLaunchMiniProgramReq);
                } catch (Exception e) {
                    LogUtil.d(TAG, "Exception：" + e);
                    showToast(e.toString());
                }
            });
            // The dialog is shown only while the hosting activity is alive and not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                adDialog.show();
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "Create or show dialog error: " + e);
        }

    }

    /**
     * The dialog is built only when the message is empty; a non-empty message does nothing. It
     * shows the current door password, and each button dismisses the dialog before opening the
     * full-screen ad, QR scanning or the contact page.
     */
    public void showOpenFailDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            if (openFailDialog != null && openFailDialog.isShowing()) {
                try {
                    openFailDialog.dismiss();
                } catch (Exception e) {
                    LogUtil.d(TAG, "Dismiss dialog error: " + e);
                }
            }

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, R.style.MyDialogStyle);
                View adDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_open_fail, null);
                openFailDialog = builder.setView(adDialogView).create();
                openFailDialog.setCanceledOnTouchOutside(false);

                ((TextView) adDialogView.findViewById(R.id.text_msg)).setText(ZghlMClient.getInstance().getDoorPassword());
                adDialogView.findViewById(R.id.iv_openfail_close).setOnClickListener(v -> {
                    if (openFailDialog != null) {
                        openFailDialog.dismiss();
                    }
                    startAct(ADFullActivity.class);
                });
                adDialogView.findViewById(R.id.text_openfail_scan).setOnClickListener(v -> {
                    if (openFailDialog != null) {
                        openFailDialog.dismiss();
                    }
                    startAct(QRCodeActivity.class);
                });

                adDialogView.findViewById(R.id.text_openfail_contact).setOnClickListener(v -> {
                    if (openFailDialog != null) {
                        openFailDialog.dismiss();
                    }
                    startAct(ContactPropertyActivity.class);
                });
                if (getActivity() != null && !getActivity().isFinishing()) {
                    openFailDialog.show();
                }

            } catch (Exception e) {
                LogUtil.d(TAG, "Create or show dialog error: " + e);
            }
        }
    }

    public void openAllKeys() {
        startAct(AllKeysActivity.class);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text_create_bluetooth) {
            //创建蓝牙密码
            startAct(BluetoothOpenDoorActivity.class);
        } else if (id == R.id.text_create_code) {
            //创建密码
            startAct(VisitorPassCodeActivity.class);
        } else if (id == R.id.layout_to_notice_list) {
            //通知列表
            startAct(NoticeListActivity.class);
        } else if (id == R.id.layout_notice_detail) {
            //处理最新消息详情跳转
            openNoticeDetail();
        } else if (id == R.id.tv_closead) {
            // The close-ad view is greyed out before the dialog opens.
            closeAdText.setBackground(hostActivity.getResources().getDrawable(R.drawable.service_gray_point));
            showClosableAd();
        } else if (id == R.id.img_qr) {
            // Without camera permission, a toast explains why and the permission dialog is shown
            // instead of the scanner.
            boolean check = PermissionUtils.isGrantedFragment(this, "android.permission.CAMERA");
            if (check) {
                //扫码开门
                startAct(QRCodeActivity.class);
            } else {
                ToastUtil.show(getString(R.string.permission_dialog_hint_qr), Toast.LENGTH_LONG);
                PermissionManager.getInstance().showCameraDialog(getActivity());
            }
        } else if (id == R.id.text_all_keys) {
            // With no keys the all-keys page is not opened and a toast is shown.
            if (keyInfos.isEmpty()) {
                showToast(getStringById(R.string.no_keys));
                return;
            }
            //全部门卡
            openAllKeys();
        } else if (id == R.id.layout_open_code) {
            //密码开门
            startAct(PwdOpenDoorActivity.class);
        } else if (id == R.id.iv_adstask) {
            Intent intent = new Intent(getContext(), ADRewardActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 137:
                // The notice detail page must return result code 137 for the panel to redraw after
                // a notice was read.
                if (resultCode == 137) {
                    showNoticeItem(false);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Each code is handled on the main thread, so view updates here need no extra posting.
        switch (event.getCode()) {
            case 10003:
                // 同步數據成功
                refreshLayout.finishRefresh();
                // For code 10003 the event data must be a Boolean; false stops after ending the
                // refresh and rebuilds nothing.
                boolean isOk = (boolean) event.getData();
                if (!isOk) {
                    return;
                }
                setupPasswordDigits();
                // update key
                setupKeyList();
                EventBus.getDefault().post(new EventBusBean<>(0, 11015, ""));
                // 刷新通知消息
                if (!loadCachedNotices().isEmpty()) {
                    loadUnreadNotices(false, 2);
                } else {
                    loadUnreadNotices(true, 2);
                }
                break;
            case 30001:
                //開門成功更新界面
                onDoorOpened((String) event.getData());
                break;
            case 10006:
                // refresh key
                setupKeyList();
                break;
            case 10009: //请求通知消息
                if (!loadCachedNotices().isEmpty()) {
                    loadUnreadNotices(false, 2);
                } else {
                    loadUnreadNotices(true, 2);
                }
                break;
            case 10010:
                // Removes the cached notice whose uid equals the event data, saves the shortened
                // list and redraws the panel.
                if (!loadCachedNotices().isEmpty()) {
                    for (int i = 0; i < unreadNotices.size(); i++) {
                        if (TextUtils.equals(unreadNotices.get(i).getUid(), (String) event.getData())) {
                            unreadNotices.remove(i);
                            SpUtil.put("unread_notice_list", NetDataFormat.toJSONString(unreadNotices));
                            showNoticeItem(false);
                        }
                    }
                }
                break;
            case 12001:
                EventBus.getDefault().post(new EventBusBean<>(0, 11015, ""));
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the password digits are rebuilt and event 11015
        // is posted.
        if (!hidden) {
            setupPasswordDigits();
            EventBus.getDefault().post(new EventBusBean<>(0, 11015, ""));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs, the latest countdown and the three width animators are stopped. noticeLoaded is
        // reset, and only messages with what value 0 are cleared from animHandler.
        dismissDialogs();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (allKeysAnim != null) {
            allKeysAnim.cancel();
        }
        if (allNoticeAnim != null) {
            allNoticeAnim.cancel();
        }
        if (noticeDetailAnim != null) {
            noticeDetailAnim.cancel();
        }
        noticeLoaded = false;
        animHandler.removeMessages(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the carousel so it does not rotate while paused; onResume posts it again through
        // refreshData.
        scrollHandler.removeCallbacks(scrollTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    private void loadTaskAds() {
        OpenApiClient.getInstance().getTaskAd(new ZghlStateListener() {
            @Override
            public void onSuccess(int code, String body) {
                // Each object in "value" becomes a TaskAdBean. The url is the server url plus
                // "?id=" plus _id, so "page" with _id "a1" becomes "page?id=a1". A missing or
                // empty array keeps the previous taskAds; the carousel is rebuilt in both cases.
                try {
                    JSONArray tasksArray = JSON.parseObject(body).getJSONArray("value");
                    if (tasksArray != null && tasksArray.isEmpty() == false) {
                        taskAds.clear();
                        for (int i = 0; i < tasksArray.size(); i++) {
                            TaskAdBean taskAd = new TaskAdBean();
                            final JSONObject jsonObject = tasksArray.getJSONObject(i);
                            taskAd.setAdid(jsonObject.getString("_id"));
                            taskAd.setAdsort(jsonObject.getString("sort"));
                            taskAd.setIcon(jsonObject.getString("logo"));
                            taskAd.setName(jsonObject.getString("name"));
                            taskAd.setDetail(jsonObject.getString("detail"));
                            taskAd.setUrl(jsonObject.getString("url") + "?id=" + jsonObject.getString("_id"));

                            taskAds.add(taskAd);
                        }
                    } else {
                        ToastUtil.show("未返回任务数据");
                    }
                    refreshCarousel();
                } catch (Exception e) {
                    LogUtil.e(TAG, "JSON 解析失败: " + body + "\n" + e);
                    ToastUtil.show("数据解析失败，请稍后再试");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtil.show("获取任务失败\n" + message);
            }
        });
    }

    private void loadTaobaoAds(String globalUUID, String prizeName) {
        OpenApiClient.getInstance().getTaoke(new ZghlStateListener() {
            @Override
            public void onSuccess(int code, String body) {
                try {
                    JSONArray tasksArray = JSON.parseObject(body).getJSONArray("value");
                    if (tasksArray != null && tasksArray.isEmpty() == false) {
                        taobaoAds.clear();
                        // Only the first five entries are read, and of those only ones with isshow
                        // true are kept. Eight entries with two hidden among the first five give
                        // three ads. Each gets url "taobao" so openTaskDetail routes it to
                        // TaokeActivity.
                        int len = tasksArray.size();
                        if (len > 5) {
                            len = 5;
                        }
                        for (int i = 0; i < len; i++) {
                            TaskAdBean taskAdBean = new TaskAdBean();
                            final JSONObject jsonObject = tasksArray.getJSONObject(i);
                            boolean show = jsonObject.getBoolean("isshow");
                            if (show) {
                                taskAdBean.setAdid(jsonObject.getString("_id"));
                                taskAdBean.setAdsort(jsonObject.getString("daoshoujia"));
                                taskAdBean.setIcon(jsonObject.getString("quanmiane"));
                                taskAdBean.setName(jsonObject.getString("prizeName"));
                                taskAdBean.setDetail("到手价: " + jsonObject.getString("daoshoujia") +
                                        "元,推荐理由: " + jsonObject.getString("tuijianliyou"));
                                taskAdBean.setUrl("taobao");
                                taobaoAds.add(taskAdBean);
                            }
                        }
                    } else {
                        ToastUtil.show("未返回任务数据");
                    }
                    refreshCarousel();
                } catch (Exception e) {
                    LogUtil.e(TAG, "JSON解析失败: " + e.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                LogUtil.e(TAG, "onError: " + errorCode + "  " + message);
            }
        }, globalUUID, prizeName);
    }
}
