/*
 * Shows every door key the user can open, grouped into a list. The groups are the user's common
 * keys, any groups a subclass adds, the server's gate groups, and an expired-entry marker. On
 * start it renders the last cached response from preferences, then fetches fresh data and renders
 * and caches it again. Tapping a gate key records its views by group and child index, starts the
 * opening animation and a countdown, and calls the SDK. A success callback or event 30001 marks
 * matching keys open and plays the success animation; a countdown that ends first plays the
 * failure path. Edit mode lets the user add keys to or remove keys from the common list, within
 * one to three keys, and post the new order.
 */
package com.fenlanor.openui.ui.key;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.fenlanor.mclient.client.beans.NormalKeyPost;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.AllKeyAdapter;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.AdDialog;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.ui.main.ADFullActivity;
import com.fenlanor.openui.ui.main.ChangeRoomAndRenewActivity;
import com.fenlanor.openui.ui.services.ContactPropertyActivity;
import com.fenlanor.openui.utils.AppContextHolder;
import com.fenlanor.openui.utils.DoorAnimationHelper;
import com.fenlanor.openui.utils.SpUtil;
import com.fenlanor.openui.views.CustomCircleProgressBar;
import com.fenlanor.openui.views.ZGHLHeader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses can extend the screen through onGateListReady, onOtherKeyClick and the protected gate
 * list, key map and view arrays.
 */
public class AllKeysActivity extends BaseTitleActivity {
    private SmartRefreshLayout refreshLayout;
    private TextView emptyText;
    // 门禁分组列表控件
    private RecyclerView keyListView;
    private AllKeyAdapter keyAdapter;
    // 门禁数据
    protected List<AllKeysGateList> gateList = new ArrayList<>();
    // 所有门禁按钮状态及数据
    protected Map<Integer, List<DoorKeyInfo>> gateKeyMap;
    // 编辑模式下，用户常用门禁编辑容器
    private LinearLayout normalKeyContainer;
    // 编辑模式下，用户常用门禁列表控件
    private RecyclerView normalKeyListView;
    private CommonAdapter<DoorKeyInfo> normalKeyAdapter;
    // 门禁Item对象
    protected View[][] keyViews;
    // 门禁背景对象
    protected ImageView[][] keyBgImages;
    // 门禁进度条对象
    protected CustomCircleProgressBar[][] keyProgressBars;
    // 单组最大门禁数量
    private int maxKeyCount;
    // 常用门禁
    private List<DoorKeyInfo> doorKeys;
    private boolean editMode = false;
    private boolean loadedFromCache = false;
    // 计时器与计数
    private CountDownTimer closeTimer;
    /**
     * Number of open countdowns still running. Pull-to-refresh is re-enabled only when it drops
     * back to zero.
     */
    private int pendingTimerCount;


    @Override
    public void initView() {
        // The edit/save toggle is added only when doorKeys, parsed in setRootView, holds at least
        // one key at this point.
        if (doorKeys != null && !doorKeys.isEmpty()) {
            setRightTextColorAndClick(getStringByID(R.string.ser_edit), R.color.black_666, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while editing saves. editMode is reset only in the save success
                    // callback, so a failed save leaves the screen in edit mode.
                    if (editMode) {
                        saveNormalKeys();
                    } else {
                        editMode = true;
                        // Refresh stays off while editing because a reload runs renderAllKeys,
                        // which clears and rebuilds gateList under the user's changes.
                        refreshLayout.setEnableRefresh(false);
                        keyAdapter.setSelectMode(editMode);
                        setRightTextColor(getStringByID(R.string.ser_save), R.color.btn_blue);
                        // Cancel restores the title bar and hides the edit strip. It leaves
                        // doorKeys as it is.
                        setLeftText(getStringByID(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                editMode = false;
                                refreshLayout.setEnableRefresh(true);
                                setRightTextColor(getStringByID(R.string.ser_edit), R.color.black_666);
                                showBackButton();
                                keyAdapter.setSelectMode(editMode);
                                normalKeyContainer.setVisibility(View.GONE);
                            }
                        });
                        normalKeyContainer.setVisibility(View.VISIBLE);
                        // Builds the strip's adapter on first entry and only refreshes it on later
                        // entries.
                        setupNormalKeyList();
                    }
                }
            });
        }

        emptyText = findViewById(R.id.text_empty);
        keyListView = findViewById(R.id.recyclerView);

        normalKeyContainer = findViewById(R.id.recyclerView_nomal_lin);
        normalKeyListView = findViewById(R.id.recyclerView_nomal);
        // Three columns, matching the cap of three common keys enforced in the key click handler.
        normalKeyListView.setLayoutManager(new GridLayoutManager(mContext, 3));

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads without the loading dialog; the callbacks close the
                // refresh header.
                loadAllKeys(false);
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setHeaderHeight(60.0F);

        initKeyList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly, and every key press returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void initData() {
        // Created before any render, because renderAllKeys writes each group into this map through
        // cacheGateChildren.
        gateKeyMap = new HashMap<>();

        // Cached JSON from the last successful load. It is rendered only when it has gate groups
        // or the expire flag, the same test renderAllKeys uses.
        String keyJson = (String) SpUtil.get("key_all_new", "");
        if (!TextUtils.isEmpty(keyJson)) {
            AllKeysInfo allKeysInfo0 = NetDataFormat.getDataByT(AllKeysInfo.class, keyJson);
            if (allKeysInfo0 != null && ((allKeysInfo0.getGate_list() != null && !allKeysInfo0.getGate_list().isEmpty()) || allKeysInfo0.isIs_expire())) {
                // Marks that something is already on screen, so a later network error keeps it
                // instead of showing the empty message.
                loadedFromCache = true;
                renderAllKeys(allKeysInfo0);
            }
        }

        // The network load always runs with the dialog, even after a cache render, and its result
        // replaces the cached one.
        loadAllKeys(true);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_all_keys);
        setTitleText(getStringByID(R.string.all_key));

        // 普通门禁
        doorKeys = NetDataFormat.getDataByTArray(ZghlMClient.getInstance().getKeys(), DoorKeyInfo.class);
    }

    /**
     * Subclass hook, called in renderAllKeys after the common group and before the server groups,
     * so groups a subclass appends sit between them.
     */
    protected void onGateListReady(@NonNull AllKeysInfo allKeysInfo) {

    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBusBean) {
        // 页面未处于前台时不处理事件
        if (!isResumed) {
            return;
        }
        switch (eventBusBean.getCode()) {
            case 1006:
                finish();
                break;
            // 开门被回调，只能在此调用
            case 30001:
                String guid = (String) eventBusBean.getData();
                // The event carries the opened key's guid and goes through the same path as the
                // SDK success callback.
                markKeyOpened(guid);
                break;
            default:
                break;
        }
    }

    /**
     * Called outside edit mode for key types other than 1 and 2; it does nothing here.
     */
    public void onOtherKeyClick(int code, View keyView, ImageView keyImgView, CustomCircleProgressBar keyProgressBar, int groupIndex, int childIndex) {

    }

    /**
     * Each key is posted with flag set to its 1-based position, so the list order is the saved
     * order. Three keys give flags "1", "2", "3".
     */
    private void saveNormalKeys() {
        LoadingDialog.show(this);
        List<NormalKeyPost> nomalKeysNew = new ArrayList<>();
        for (int m = 0; m < doorKeys.size(); m++) {
            NormalKeyPost normalKeyPost = new NormalKeyPost();
            normalKeyPost.setFlag((m + 1) + "");
            normalKeyPost.setKey_type(doorKeys.get(m).getKey_type());
            normalKeyPost.setUid(doorKeys.get(m).getUid());
            nomalKeysNew.add(normalKeyPost);
        }
        String nomalKeysNew_str = NetDataFormat.toJSONString(nomalKeysNew);
        LogUtil.e("editNomalKey", "normal：" + nomalKeysNew_str);
        // On error the toast shows and edit mode stays on. On success the screen leaves edit mode,
        // scrolls to the top and posts event 10006 for other screens.
        ZghlMClient.getInstance().editNomalKey(nomalKeysNew_str, new ZghlStateListener() {
            @Override
            public void onError(int i, String msg) {
                LoadingDialog.dismissInstance();
                showToast(msg);
            }

            @Override
            public void onSuccess(int i, String msg) {
                LoadingDialog.dismissInstance();
                editMode = false;
                refreshLayout.setEnableRefresh(true);
                setRightTextColor(getStringByID(R.string.ser_edit), R.color.black_666);
                showBackButton();
                keyAdapter.setSelectMode(editMode);
                normalKeyContainer.setVisibility(View.GONE);
                showToast(getStringByID(R.string.edit_succ));
                keyListView.scrollToPosition(0);
                EventBus.getDefault().post(new EventBusBean<>(0, 10006, ""));
            }
        });
    }

    /**
     * Rebuilds gateList in a fixed order: the common group (marked 1), subclass additions, server
     * groups, then an expired entry (marked 3, no children). It applies only when there are gate
     * groups or the expire flag; otherwise it shows the empty state and leaves the list as it was.
     */
    private void renderAllKeys(AllKeysInfo allKeysInfo) {
        if (allKeysInfo != null && ((allKeysInfo.getGate_list() != null && !allKeysInfo.getGate_list().isEmpty()) || allKeysInfo.isIs_expire())) {
            gateList.clear();

            if (doorKeys != null) {
                AllKeysGateList normal = new AllKeysGateList(getStringByID(R.string.all_key_nomal_title), doorKeys, 1);
                gateList.add(normal);
            }

            onGateListReady(allKeysInfo);

            if (allKeysInfo.getGate_list() != null && !allKeysInfo.getGate_list().isEmpty()) {
                gateList.addAll(allKeysInfo.getGate_list());
            }

            if (allKeysInfo.isIs_expire()) {
                AllKeysGateList expired = new AllKeysGateList("", null, 3);
                gateList.add(expired);
            }

            // The loop index is the gateList index, so gateKeyMap keys and the view arrays line up
            // with the adapter's groupIndex.
            for (int m = 0; m < gateList.size(); m++) {
                AllKeysGateList allKeysGateList = gateList.get(m);
                if (allKeysGateList.getChildren() != null) {
                    cacheGateChildren(allKeysGateList.getChildren(), m);
                }
            }

            // Reallocated as groups × widest group, for example 4 × 5. Views recorded by an
            // earlier render are dropped, so finishKeyAnim then finds an empty slot and skips that
            // key.
            keyBgImages = new ImageView[gateList.size()][maxKeyCount];
            keyViews = new View[gateList.size()][maxKeyCount];
            keyProgressBars = new CustomCircleProgressBar[gateList.size()][maxKeyCount];
            emptyText.setVisibility(View.GONE);
            // Set after every successful render, from cache or network.
            loadedFromCache = true;
            keyAdapter.notifyDataSetChanged();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getStringByID(R.string.no_keys));
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
        }
    }

    /**
     * Copies the children so the map holds its own list, raises maxKeyCount when this group is
     * wider, and returns the copy, which the caller here ignores.
     */
    private List<DoorKeyInfo> cacheGateChildren(@NonNull List<DoorKeyInfo> children, int groupIndex) {
        List<DoorKeyInfo> doorKeyInfos = new ArrayList<>();
        doorKeyInfos.addAll(children);

        if (children.size() > maxKeyCount) {
            maxKeyCount = children.size();
        }

        gateKeyMap.put(groupIndex, doorKeyInfos);

        return doorKeyInfos;
    }

    /**
     * showLoading is true only for the first load. Both callbacks end the refresh header either
     * way; only the dialog depends on the flag.
     */
    private void loadAllKeys(boolean showLoading) {
        if (showLoading) {
            LoadingDialog.show(this);
        }

        ZghlMClient.getInstance().getAllKeys(new ZghlStateListener() {
            @Override
            public void onError(int i, String msg) {
                // When nothing has been rendered yet, an error leaves the empty state in place of
                // a list.
                if (!loadedFromCache) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getStringByID(R.string.no_keys));
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                }
                if (showLoading) {
                    LoadingDialog.dismissInstance();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onSuccess(int strResId, String data) {
                AllKeysInfo allKeysInfo = NetDataFormat.getDataByT(AllKeysInfo.class, data);
                // The parsed response is serialized and cached before rendering, which the next
                // initData reads.
                SpUtil.put("key_all_new", NetDataFormat.toJSONString(allKeysInfo));
                renderAllKeys(allKeysInfo);
                if (showLoading) {
                    LoadingDialog.dismissInstance();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Every running open countdown, kept so onDestroy can cancel those still pending.
     */
    private List<CountDownTimer> timers = new ArrayList<>();

    private void initKeyList() {
        keyListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter shares gateList and doorKeys by reference. Mutating them and calling
        // notifyDataSetChanged is how the list updates.
        keyAdapter = new AllKeyAdapter(this, gateList, doorKeys);
        keyAdapter.setOnKeyClickListener(new AllKeyAdapter.OnKeyClickListener() {
            @Override
            public void onKeyClick(View v, ImageView iv, CustomCircleProgressBar progressbar, int groupIndex, int childIndex, int type, DoorKeyInfo doorKeyInfo) {
                // 先探测当前分区是否存在列表
                if (gateList == null || gateList.get(groupIndex) == null) {
                    return;
                }

                // Outside edit mode, types 1 and 2 open a door and other types go to
                // onOtherKeyClick. In edit mode a tap appends the key to doorKeys.
                if (!editMode) {
                    if (type == 1 || type == 2) {
                        openKeyWithAnim(v, iv, progressbar, groupIndex, childIndex, type);
                    } else {
                        onOtherKeyClick(type, v, iv, progressbar, groupIndex, childIndex);
                    }
                } else {
                    // Caps the common list at three keys.
                    if (doorKeys.size() == 3) {
                        showToast(getStringByID(R.string.allkey_more));
                    } else {
                        doorKeys.add(doorKeyInfo);
                        // The common group sits at index 0, so slot 0 of the map is pointed at
                        // doorKeys to keep it in step with the strip.
                        gateKeyMap.put(0, doorKeys);
                        normalKeyAdapter.notifyDataSetChanged();
                        keyAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onApplyClick() {
                startAct(ChangeRoomAndRenewActivity.class);
            }
        });

        keyListView.setAdapter(keyAdapter);
    }

    private AlertDialog openFailDialog;

    /**
     * The strip's adapter binds doorKeys. Tapping an item removes it, as long as at least one key
     * would remain.
     */
    private void setupNormalKeyList() {
        if (normalKeyAdapter == null) {
            normalKeyAdapter = new CommonAdapter<DoorKeyInfo>(mContext, R.layout.item_all_keys, doorKeys) {
                @Override
                protected void convert(ViewHolder holder, DoorKeyInfo doorKeyInfo, int position) {
                    TextView tvAreaName = holder.getView(R.id.text_area_name);
                    TextView tvName = holder.getView(R.id.text_name);
                    ImageView ivKeyBg = holder.getView(R.id.img_key_bg);
                    ImageView ivKeyCheck = holder.getView(R.id.img_key_check);
                    if (doorKeyInfo != null) {
                        // The label and background come from key_type "gate" with gate_type "1" or
                        // "2", or from key_type "lock". Other values set no text or background.
                        if (TextUtils.equals("gate", doorKeyInfo.getKey_type())) {
                            if (TextUtils.equals(doorKeyInfo.getGate_type(), "1")) {
                                tvAreaName.setText(doorKeyInfo.getProject_name());
                                tvName.setText(doorKeyInfo.getGate_name());
                                ivKeyBg.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_1));
                            } else if (TextUtils.equals(doorKeyInfo.getGate_type(), "2")) {
                                tvAreaName.setText(doorKeyInfo.getProject_name());
                                tvName.setText(doorKeyInfo.getGate_name());
                                ivKeyBg.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_2));
                            }
                        } else if (TextUtils.equals("lock", doorKeyInfo.getKey_type())) {
                            tvAreaName.setText(mContext.getResources().getString(R.string.bluetooth_lock_name));
                            String alias = doorKeyInfo.getLock_alias();
                            // A lock shows its alias, or its name when the alias is empty. If both
                            // are empty the name text is left unset.
                            if (TextUtils.isEmpty(alias)) {
                                alias = doorKeyInfo.getLock_name();
                            }
                            if (!TextUtils.isEmpty(alias)) {
                                tvName.setText(alias);
                            }
                            ivKeyBg.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_3));
                        }

                        tvAreaName.setVisibility(View.VISIBLE);
                        ivKeyCheck.setBackgroundResource(R.drawable.jian_icon);
                        RelativeLayout rlItemNomal = holder.getView(R.id.item_keys);
                        rlItemNomal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removal stops at one key, so the common group cannot be emptied
                                // here. position is the bound index, refreshed by the rebind after
                                // each change.
                                if (doorKeys.size() == 1) {
                                    showToast(getStringByID(R.string.allkey_less));
                                } else {
                                    doorKeys.remove(position);
                                    gateKeyMap.put(0, doorKeys);
                                    normalKeyAdapter.notifyDataSetChanged();
                                    keyAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            };
            normalKeyListView.setAdapter(normalKeyAdapter);
        } else {
            normalKeyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The views are stored at [group][child] so the countdown and success path can find them later
     * by index alone. The key is disabled to block repeat taps. The open flag is cleared before
     * the countdown starts, because each tick reads that flag.
     */
    private void openKeyWithAnim(View keyView, ImageView keyImgView, CustomCircleProgressBar keyProgressBar, int groupIndex, int childIndex, int type) {
        keyViews[groupIndex][childIndex] = keyView;
        keyBgImages[groupIndex][childIndex] = keyImgView;
        keyProgressBars[groupIndex][childIndex] = keyProgressBar;

        keyView.setEnabled(false);

        // gateKeyMap has no entry for a group without children, so the lookup can throw. The
        // exception is logged, and any step after the throw, such as the SDK call, does not run.
        try {
            // 设置开门前状态
            DoorKeyInfo doorKeyInfo = gateKeyMap.get(groupIndex).get(childIndex);
            doorKeyInfo.setOpen(false);

            playOpeningAnim(keyImgView, keyProgressBar, type);
            // Six seconds to succeed, checked once per second by startOpenTimeout.
            int closeTime = 6;
            startOpenTimeout(groupIndex, childIndex, closeTime, "");
            // 开门调用SDK开门接口
            openDoor(doorKeyInfo.getGuid());
        } catch (Exception e) {
            LogUtil.e("openDoor", "Exception：" + e);
        }
    }

    private void openDoor(String guid) {
        Map<String, Object> data = new HashMap<>();
        data.put("guid", guid);
        // Only success is handled here. On error the countdown's finish supplies the failure
        // animation and dialog.
        ZghlMClient.getInstance().openDoor(guid, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onSuccess(int code, String msg) {
                markKeyOpened(guid);
            }
        });
    }

    /**
     * Scans every child of every group. Each key whose guid matches, for example the same key in
     * the common group and in its server group, is flagged open in gateKeyMap and gets the success
     * animation with close time 5.
     */
    private void markKeyOpened(String guid) {
        for (int i = 0; i < gateList.size(); i++) {
            if (gateList.get(i).getChildren() != null) {
                for (int j = 0; j < gateList.get(i).getChildren().size(); j++) {
                    DoorKeyInfo doorKeyInfo = gateList.get(i).getChildren().get(j);
                    if (doorKeyInfo != null) {
                        if (TextUtils.equals(guid, doorKeyInfo.getGuid())) {
                            DoorKeyInfo doorKeyInfo2 = gateKeyMap.get(i).get(j);
                            doorKeyInfo2.setOpen(true);

                            finishKeyAnim(i, j, true, 5, null);
                        }
                    }
                }
            }
        }

        // Shown once per call, even when no key matched the guid.
        showOpenSuccessDialog();
    }

    private void showOpenSuccessDialog() {
        AdDialog adDialog = new AdDialog(this);
        adDialog.showDialog();
    }

    /**
     * With no image view nothing happens, and refresh is not turned off.
     */
    protected void playOpeningAnim(View keyImgView, CustomCircleProgressBar keyProgressBar, int type) {
        if (keyImgView == null) {
            return;
        }

        // 开门过程，暂禁下拉刷新
        refreshLayout.setEnableRefresh(false);
        // 播放流光动画
        DoorAnimationHelper.playOpening(this, keyImgView, keyProgressBar, 2, type);
    }

    /**
     * 开门超时，播放开门失败动画
     *
     * @param groupIndex
     * @param childIndex
     * @param closeTime
     */
    protected void startOpenTimeout(int groupIndex, int childIndex, int closeTime, String errMsg) {
        // Counted before the timer starts, so the tick's zero check cannot re-enable refresh while
        // this countdown is running.
        pendingTimerCount++;
        // closeTime 6 gives a 6000 ms countdown ticking every 1000 ms. A tick that finds the key
        // open cancels the countdown, so onFinish does not run for it, then uncounts and drops it.
        closeTimer = new CountDownTimer(closeTime * 1000, 1000L) {
            @Override
            public void onTick(long l) {
                DoorKeyInfo doorKeyInfo = gateKeyMap.get(groupIndex).get(childIndex);
                if (doorKeyInfo != null && doorKeyInfo.isOpen()) {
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
                // If the key is still not open when time runs out, the fail animation plays with
                // close time 1 and the error text is passed on.
                if (!gateKeyMap.get(groupIndex).get(childIndex).isOpen()) {
                    finishKeyAnim(groupIndex, childIndex, false, 1, errMsg);
                }
                pendingTimerCount--;
                timers.remove(this);
                if (pendingTimerCount == 0) {
                    refreshLayout.setEnableRefresh(true);
                }
            }
        };
        closeTimer.start();
        timers.add(closeTimer);
    }

    /**
     * Acts only when msg is empty. The dialog is built once, shows the client's door password, and
     * each of its three buttons dismisses it, starts another screen and closes this one. Later
     * calls only re-show the existing dialog if it is hidden.
     */
    public void showOpenFailDialog(String msg) {
        if (TextUtils.isEmpty(msg)) {
            if (openFailDialog == null) {
                AlertDialog.Builder dialog2 = new AlertDialog.Builder(AllKeysActivity.this, R.style.MyDialogStyle);
                View view = LayoutInflater.from(AllKeysActivity.this).inflate(R.layout.dialog_open_fail, null);
                dialog2.setView(view);
                openFailDialog = dialog2.create();
                openFailDialog.setCanceledOnTouchOutside(false);

                TextView textMsg = view.findViewById(R.id.text_msg);
                textMsg.setText(ZghlMClient.getInstance().getDoorPassword());
                view.findViewById(R.id.iv_openfail_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (openFailDialog != null) {
                            openFailDialog.dismiss();
                        }

                        startAct(ADFullActivity.class);
                        AllKeysActivity.this.finish();
                    }
                });
                view.findViewById(R.id.text_openfail_scan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (openFailDialog != null) {
                            openFailDialog.dismiss();
                        }
                        startAct(QRCodeActivity.class);
                        AllKeysActivity.this.finish();
                    }
                });

                view.findViewById(R.id.text_openfail_contact).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (openFailDialog != null) {
                            openFailDialog.dismiss();
                        }

                        startAct(ContactPropertyActivity.class);
                        AllKeysActivity.this.finish();
                    }
                });

                openFailDialog.show();
            } else {
                if (!openFailDialog.isShowing()) {
                    try {
                        openFailDialog.show();
                    } catch (Exception e) {
                        LogUtil.e("openDoor", "Exception：" + e);
                    }
                }
            }
        }
    }

    /**
     * 单个门禁：关门动画
     *
     * @param groupIndex
     * @param childIndex
     * @param errMsg
     */
    public synchronized void finishKeyAnim(int groupIndex, int childIndex, boolean sucess, int closeTime, String errMsg) {
        if (keyBgImages != null && keyBgImages.length > 0) {
            if (keyBgImages[groupIndex][childIndex] != null) {
                if (sucess) {
                    AppContextHolder.vibrate(mContext, 200L);

                    // 播放关闭动画
                    DoorAnimationHelper.playSuccess(this, keyViews[groupIndex][childIndex], keyBgImages[groupIndex][childIndex], keyProgressBars[groupIndex][childIndex], 2, handler, closeTime, new DoorAnimationHelper.OnAnimSuccessListener() {
                        @Override
                        public void onAnimationEnd() {
                            keyViews[groupIndex][childIndex] = null;
                            keyProgressBars[groupIndex][childIndex] = null;
                            keyBgImages[groupIndex][childIndex] = null;
                        }
                    });
                } else {
                    if (!isFinishing()) {
                        showOpenFailDialog(errMsg);
                    }
                    DoorAnimationHelper.playFail(keyViews[groupIndex][childIndex], keyBgImages[groupIndex][childIndex], keyProgressBars[groupIndex][childIndex], 2, handler, closeTime, new DoorAnimationHelper.OnAnimFailListener() {

                        @Override
                        public void onAnimationEnd() {
                            keyViews[groupIndex][childIndex] = null;
                            keyProgressBars[groupIndex][childIndex] = null;
                            keyBgImages[groupIndex][childIndex] = null;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed and pending countdowns are cancelled so none of their callbacks
        // run after the screen is destroyed.
        super.onDestroy();
        Dialog dialog = openFailDialog;
        if (dialog != null && dialog.isShowing()) {
            openFailDialog.dismiss();
        }

        for (int i = 0; i < timers.size(); i++) {
            if (timers.get(i) != null) {
                timers.get(i).cancel();
            }
        }
    }
}
