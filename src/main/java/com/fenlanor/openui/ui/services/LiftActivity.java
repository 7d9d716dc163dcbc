/*
 * Lists the lift keys of the default room's project, grouped by gate, and sends a lift up or lift
 * down command over MQTT for a tapped key, then animates the result. initData shows the key list
 * last saved in SpUtil at once and then asks the client for a fresh one. Each successful reply is
 * saved back and rebuilt into gateList, keysByGate and per-slot view arrays sized to the longest
 * gate. A tap records that key's views in those arrays and starts the opening animation and a
 * six-second timeout. A sticky EventBus result or the timeout then ends it with a success or fail
 * animation, and pull-to-refresh stays off while any timeout is pending.
 */
package com.fenlanor.openui.ui.services;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.AllKeysGateList;
import com.fenlanor.mclient.client.beans.AllKeysInfo;
import com.fenlanor.mclient.client.beans.DoorKeyInfo;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.mqttservice.paho.ZgMqttServer;
import com.fenlanor.openui.AllLiftAdapter;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.ui.main.ChangeRoomAndRenewActivity;
import com.fenlanor.openui.utils.AppContextHolder;
import com.fenlanor.openui.utils.DoorAnimationHelper;
import com.fenlanor.openui.utils.SpUtil;
import com.fenlanor.openui.views.CustomCircleProgressBar;
import com.fenlanor.openui.views.ZGHLHeader;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述: 电梯
 */
public class LiftActivity extends BaseTitleActivity implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;

    private TextView emptyView;
    private CommonAdapter<DoorKeyInfo> selectedKeysAdapter;
    private RecyclerView recyclerView;
    private AlertDialog failDialog;
    private AllLiftAdapter liftAdapter;
    // 是否是多选模式
    private boolean selectMode = false;
    private List<DoorKeyInfo> selectedKeys;
    /**
     * True once a usable key list has been shown. After that, a failed network load keeps
     * that list instead of showing the empty view.
     */
    private boolean hasCachedData = false;
    /**
     * Holds only the newest timer; every running timer is also kept in timers so onDestroy can
     * cancel them all.
     */
    private CountDownTimer countDownTimer;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_service_lift);
        setTitleText(getStringByID(R.string.ver_ladder));
        // Because the subscriber is sticky, registering here hands the latest posted EventBusBean
        // straight to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // Created here because updateKeys fills it. updateKeys also uses emptyView and
        // liftAdapter, so initView must already have run before this method.
        keysByGate = new HashMap<>();
        String allKeys = (String) SpUtil.get("key_all_new", "");
        if (!TextUtils.isEmpty(allKeys)) {
            AllKeysInfo info = NetDataFormat.getDataByT(AllKeysInfo.class, allKeys);
            // A saved list counts as usable when it has gates or is flagged expired; otherwise
            // nothing is drawn until the network reply arrives.
            if (info != null && (info.getGate_list() != null && !info.getGate_list().isEmpty() || info.isIs_expire())) {
                hasCachedData = true;
                updateKeys(info);
            }
        }
        // Reloads from the network with the loading dialog even when saved data is already shown.
        loadKeys(true);
    }

    @Override
    public void initView() {
        emptyView = (TextView) findViewById(R.id.text_empty);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh);
        SmartRefreshLayout layout = this.refreshLayout;
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads without the loading dialog.
                loadKeys(false);
            }
        });
        this.refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        this.refreshLayout.setHeaderHeight(60.0f);
        initAdapter();
    }


    /**
     * Slot arrays indexed [gate][key] that hold the views of a key whose command is in flight.
     * sendLadderCommand fills a slot and the result animation clears it.
     */
    protected ImageView[][] keyImages;
    protected CustomCircleProgressBar[][] progressBars;
    protected View[][] keyViews;
    /**
     * Maps each gate position to a copy of that gate's key list. The copies hold the same
     * DoorKeyInfo objects as gateList, so setOpen through either is seen by both.
     */
    protected Map<Integer, List<DoorKeyInfo>> keysByGate;
    private List<CountDownTimer> timers = new ArrayList<>();
    /**
     * Counts timeouts that have started and not yet finished or been cancelled; refresh is enabled
     * again when it reaches zero.
     */
    private int pendingTimerCount;

    /**
     * The same list object was handed to the adapter in initAdapter, so updateKeys clears and
     * refills it rather than assigning a new list.
     */
    protected List<AllKeysGateList> gateList = new ArrayList<>();
    /**
     * Longest key list seen across gates. It only grows, so the slot arrays stay as wide as the
     * largest gate seen since the screen opened.
     */
    private int maxKeysPerGate;

    /**
     * 刷新页面
     */
    private void updateKeys(AllKeysInfo allKeysInfo) {
        // Only gates whose project_name equals the default room's project are kept. For example,
        // of three gates where two belong to that project, those two are shown.
        String projectName = ZghlMClient.getInstance().getDefRoomProjectName();
        // An expired reply with no gates still takes this branch: gateList is cleared and the
        // empty view is hidden.
        if (allKeysInfo != null && (allKeysInfo.getGate_list() != null && !allKeysInfo.getGate_list().isEmpty() || allKeysInfo.isIs_expire())) {
            gateList.clear();
            if (allKeysInfo.getGate_list() != null && !allKeysInfo.getGate_list().isEmpty()) {
                for (int i = 0; i < allKeysInfo.getGate_list().size(); i++) {
                    if (allKeysInfo.getGate_list().get(i).project_name.equals(projectName)) {
                        gateList.add(allKeysInfo.getGate_list().get(i));
                    }
                }
            }
            // Keys of keysByGate follow positions in the filtered gateList, not positions in the
            // reply.
            for (int i = 0; i < gateList.size(); i++) {
                AllKeysGateList gateInfo = gateList.get(i);
                if (gateInfo.getChildren() != null) {
                    putGateKeys(gateInfo.getChildren(), i);
                }
            }
            // Example: filtered gates with 3 and 5 keys give 2×5 arrays. The fresh arrays start
            // full of nulls, so a result for a tap made before the rebuild finds no views and
            // finishAnimation returns early.
            keyImages = new ImageView[gateList.size()][maxKeysPerGate];
            keyViews = new View[gateList.size()][maxKeysPerGate];
            progressBars = new CustomCircleProgressBar[gateList.size()][maxKeysPerGate];

            emptyView.setVisibility(View.GONE);
            hasCachedData = true;
            liftAdapter.notifyDataSetChanged();
        } else {
            // A null reply, or one with no gates and no expiry, shows the empty view. gateList and
            // hasCachedData keep their old values, so the adapter still holds any list it had.
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getStringByID(R.string.no_keys));
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
        }
    }

    /**
     * 门禁钥匙逻辑
     */
    private List<DoorKeyInfo> putGateKeys(List<DoorKeyInfo> list, int gateIndex) {
        // Copying detaches keysByGate from later changes to the reply's list, while the
        // DoorKeyInfo elements stay shared.
        List<DoorKeyInfo> keyList = new ArrayList<>();
        keyList.addAll(list);
        // Example: gates of 4 then 2 keys leave maxKeysPerGate at 4.
        if (list.size() > maxKeysPerGate) {
            maxKeysPerGate = list.size();
        }
        keysByGate.put(gateIndex, keyList);
        return keyList;
    }

    /**
     * 加载房间门钥匙
     */
    private void loadKeys(boolean showLoading) {
        if (showLoading) {
            LoadingDialog.show(this);
        }
        ZghlMClient.getInstance().getAllKeys(new ZghlStateListener() {
            @Override
            public void onError(int errorCode, String message) {
                //无网的时候有数据的话就展示数据 不能显示无数据
                if (!hasCachedData) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getStringByID(R.string.no_keys));
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                }

                // Both branches end the refresh animation; only a load started with the dialog
                // also dismisses it.
                if (showLoading) {
                    LoadingDialog.dismissInstance();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onSuccess(int i, String data) {
                AllKeysInfo allKeysInfo = NetDataFormat.getDataByT(AllKeysInfo.class, data);
                // Saved so the next initData can show this list before the network replies.
                SpUtil.put("key_all_new", NetDataFormat.toJSONString(allKeysInfo));
                updateKeys(allKeysInfo);

                if (showLoading) {
                    LoadingDialog.dismissInstance();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
        Map<Integer, Boolean> isLoadings = new HashMap<>();
    }

    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Passing gateList by reference lets updateKeys refresh the adapter with
        // notifyDataSetChanged alone.
        liftAdapter = new AllLiftAdapter(this, gateList, selectedKeys);
        liftAdapter.setListener(new AllLiftAdapter.KeyActionListener() {
            @Override
            public void onKeyClick(View view, ImageView ivKey, CustomCircleProgressBar progressBar, int gateINdex, int keyIdex, int count, DoorKeyInfo keyInfo) {
                //选中
                if (gateList == null || gateList.get(gateINdex) == null) {
                    return;
                }
                // Outside select mode, a tap sends the lift command for that gate and key slot.
                if (!selectMode) {
                    sendLadderCommand(view, ivKey, progressBar, gateINdex, keyIdex, count);
                } else {
                    if (selectedKeys.size() == 3) {
                        showToast(getStringByID(R.string.allkey_more));
                        return;
                    }
                    selectedKeys.add(keyInfo);
                    keysByGate.put(0, selectedKeys);
                    selectedKeysAdapter.notifyDataSetChanged();
                    liftAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onApplyClick() {
                startAct(ChangeRoomAndRenewActivity.class);
            }
        });
        recyclerView.setAdapter(liftAdapter);
    }


    /**
     * Scans every gate for keys whose guid matches. Each match is marked open, which stops its
     * timeout at the next tick, and then its result animation plays.
     */
    private void markKeyOpened(String keyGuid, boolean isSuccess, String message) {
        for (int i = 0; i < gateList.size(); i++) {
            List<DoorKeyInfo> keys = gateList.get(i).getChildren();
            if(keys==null){
                continue;
            }
            for (int j = 0; j < gateList.get(i).getChildren().size(); j++) {
                DoorKeyInfo info = gateList.get(i).getChildren().get(j);
                if (info != null && TextUtils.equals(keyGuid, info.getGuid())) {

                    // Open is set even for a failure result, so the pending timeout does not play
                    // a second fail animation.
                    keysByGate.get(i).get(j).setOpen(true);
                    finishAnimation(i, j, isSuccess, 5, message);
                }
            }
        }
    }

    private void sendLadderCommand(View keyViews, ImageView ivKey, CustomCircleProgressBar progressBar, int gateINdex, int keyIdex, int count) {
        // Slots are filled first so that finishAnimation can find these views when the result or
        // the timeout arrives.
        this.keyViews[gateINdex][keyIdex] = keyViews;
        this.keyImages[gateINdex][keyIdex] = ivKey;
        this.progressBars[gateINdex][keyIdex] = progressBar;
        try {
            final DoorKeyInfo key = keysByGate.get(gateINdex).get(keyIdex);
            // Cleared so that the timeout treats this press as pending, even when the key was
            // opened by an earlier press.
            key.setOpen(false);
            //开梯动画
            showProgress(ivKey, progressBar,count);
            // If nothing marks the key open within six seconds, the fail animation plays with the
            // face-open tag string.
            startTimeout(gateINdex, keyIdex, 6, getStringByID(R.string.ver_face_open_tag));
            String roomNo = ZghlMClient.getInstance().getDefRoomDetailName();
            // Keeps the last four characters: "Room 1203" becomes "1203". A name under four
            // characters throws here, so the catch skips sending, while the animation and timeout
            // already started still end in the fail animation.
            roomNo = roomNo.substring(roomNo.length() - 4);
            // The tapped view's id picks the direction: img_lift_up sends ladder_up, and any other
            // view sends ladder_down.
            if (keyViews.getId() == R.id.img_lift_up) {
                ZgMqttServer.getInstance().sendMessage(key.getGuid(), ZghlMClient.getInstance().getUserPhone(), "ladder_up", roomNo);
            } else {
                ZgMqttServer.getInstance().sendMessage(key.getGuid(), ZghlMClient.getInstance().getUserPhone(), "ladder_down", roomNo);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 开门失败弹框
     */
    public void showFailDialog(String errorMsg) {
        // The dialog is built once; later calls only show the existing dialog again when it is
        // hidden.
        if (failDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ladder_fail, null);
            builder.setView(dialogView);
            failDialog = builder.create();
            failDialog.setCanceledOnTouchOutside(false);
            ((TextView) dialogView.findViewById(R.id.text_msg)).setText(errorMsg);
            dialogView.findViewById(R.id.text_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (failDialog != null)
                        failDialog.dismiss();
                }
            });
            failDialog.show();
        } else {
            if (!failDialog.isShowing()) {
                try {
                    failDialog.show();
                } catch (Exception e) {
                }
            }
        }
    }

    protected void showProgress(View keyView, CustomCircleProgressBar progressBar, int count) {
        // With no key view there is no animation, and refresh stays enabled.
        if (keyView == null) {
            return;
        }
        // Refresh stays off until startTimeout's timers have all ended, so pull-to-refresh cannot
        // rebuild the slot arrays while this press is in flight.
        refreshLayout.setEnableRefresh(false);

        DoorAnimationHelper.playOpening(
                this,
                keyView,
                progressBar,
                2,
                count
        );
    }

    protected void startTimeout(final int gateIndex, final int keyIndex, final int timeoutSeconds, final String errmsg) {
        // Incremented before the timer starts; each path that ends a timer, an early cancel or
        // onFinish, decrements it exactly once.
        pendingTimerCount++;

        // A timeoutSeconds of 6 gives a 6000 ms countdown with a tick about every second.
        countDownTimer = new CountDownTimer(timeoutSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                DoorKeyInfo key = keysByGate.get(gateIndex).get(keyIndex);
                // A key that markKeyOpened marked open stops its timer early, without a fail
                // animation; cancel() also keeps onFinish from running.
                if (key != null && key.isOpen()) {
                    cancel();
                    pendingTimerCount--;
                    timers.remove(this);
                }
                if (pendingTimerCount == 0) {
                    refreshLayout.setEnableRefresh(true);
                }
            }

            @Override
            public void onFinish() {
                // Only a key still not open gets the fail animation, with 1 passed where results
                // pass 5.
                if (!keysByGate.get(gateIndex).get(keyIndex).isOpen()) {
                    finishAnimation(gateIndex, keyIndex, false, 1, errmsg);
                }
                pendingTimerCount--;
                timers.remove(this);
                if (pendingTimerCount == 0) {
                    refreshLayout.setEnableRefresh(true);
                }
            }
        }.start();
        timers.add(countDownTimer);
    }

    /**
     * Returns early when keyImages is empty or the slot holds no image, for example a result for a
     * key that was not tapped here, whose slot was already cleared, or whose arrays were rebuilt.
     */
    protected synchronized void finishAnimation(final int gateIndex, final int keyIndex, boolean flag, final int invertLeft, String errmsg) {
        if (keyImages == null || keyImages.length <= 0 || keyImages[gateIndex][keyIndex] == null) {
            return;
        }
        // 震动
        if (flag) {
            // A successful result vibrates for 200 ms before the success animation.
            AppContextHolder.vibrate(mContext, 200L);

            DoorAnimationHelper.playSuccess(
                    this,
                    keyViews[gateIndex][keyIndex],
                    keyImages[gateIndex][keyIndex],
                    progressBars[gateIndex][keyIndex],
                    3,
                    handler,
                    invertLeft,
                    new DoorAnimationHelper.OnAnimSuccessListener() {
                        @Override
                        public void onAnimationEnd() {
                            // Clearing the slot makes later results for this key return early
                            // until it is tapped again.
                            keyViews[gateIndex][keyIndex] = null;
                            progressBars[gateIndex][keyIndex] = null;
                            keyImages[gateIndex][keyIndex] = null;
                        }
                    }
            );
        } else {
            // The fail dialog is shown before the fail animation starts.
            showFailDialog(errmsg);

            DoorAnimationHelper.playFail(
                    keyViews[gateIndex][keyIndex],
                    keyImages[gateIndex][keyIndex],
                    progressBars[gateIndex][keyIndex],
                    3,
                    handler,
                    invertLeft,
                    new DoorAnimationHelper.OnAnimFailListener() {
                        @Override
                        public void onAnimationEnd() {
                            keyViews[gateIndex][keyIndex] = null;
                            progressBars[gateIndex][keyIndex] = null;
                            keyImages[gateIndex][keyIndex] = null;
                        }
                    });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and cancelling every timer keeps events and timeouts from reaching the
        // views of a destroyed screen.
        EventBus.getDefault().unregister(this);
        for (CountDownTimer timer : timers) {
            timer.cancel();
        }
        timers.clear();
        if (failDialog != null && failDialog.isShowing()) {
            failDialog.dismiss();
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Data is cast to String for every code, including codes that are ignored.
        String keyGuid = (String) event.getData();
        switch (event.getCode()) {
            // 40001 is a success; 40002 and 40003 are failures shown with their own messages.
            case 40001: {
                markKeyOpened(keyGuid, true, null);
                break;
            }
            case 40002: {
                markKeyOpened(keyGuid, false, getStringByID(R.string.errcode_unsupported));
                break;
            }
            case 40003: {
                markKeyOpened(keyGuid, false, getStringByID(R.string.system_noifi_state_close));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
