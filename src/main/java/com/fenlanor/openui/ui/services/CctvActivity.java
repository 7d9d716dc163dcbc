/*
 * Shows the gates and door keys of the default room's project. It draws first from the last saved
 * key response, then from a fresh network request. initData parses the JSON saved under
 * "key_all_new" and passes it to updateKeys. loadKeys then calls ZghlMClient.getAllKeys, saves the
 * new response under the same key and calls updateKeys again. updateKeys refills the shared
 * gateList that the adapter reads, rebuilds doorKeysByGate and resizes the per-key view arrays to
 * gates × maxKeyCount, and a key tap stores its views in those arrays through cacheViews. initView
 * must run before initData, because updateKeys uses emptyText and doorAdapter.
 */
package com.fenlanor.openui.ui.services;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.fenlanor.openui.AllDoorAdapter;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.ui.main.ChangeRoomAndRenewActivity;
import com.fenlanor.openui.utils.SpUtil;
import com.fenlanor.openui.views.CustomCircleProgressBar;
import com.fenlanor.openui.views.ZGHLHeader;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 摄像头监控
 */
public class CctvActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView emptyText;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private List<DoorKeyInfo> doorKeys;
    private AllDoorAdapter doorAdapter;
    private CommonAdapter<DoorKeyInfo> listAdapter;
    private String projectName = "";
    protected ImageView[][] imageViews;
    protected CustomCircleProgressBar[][] progressBars;
    protected View[][] keyViews;
    /**
     * Keys are positions in the filtered gateList, not gate ids. They match the doorPosition index passed to
     * onKeyClick.
     */
    protected Map<Integer, List<DoorKeyInfo>> doorKeysByGate;
    /**
     * Largest key count of any gate seen since the activity started. cacheGateKeys only raises it,
     * so the view arrays keep the widest row even after a load with fewer keys.
     */
    private int maxKeyCount;
    private boolean busy = false;
    /**
     * Set once usable key data has been rendered. onError then leaves that list on screen
     * instead of showing the empty message.
     */
    private boolean showingCache = false;
    /**
     * This is the same list instance handed to AllDoorAdapter in initAdapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    protected List<AllKeysGateList> gateList = new ArrayList<>();
    private List<CountDownTimer> timers = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_service_lift);
        setTitleText(getStringByID(R.string.ver_cctv));
    }

    @Override
    public void initData() {
        doorKeysByGate = new HashMap<>();
        String keys = (String) SpUtil.get("key_all_new", "");
        if (!TextUtils.isEmpty(keys)) {
            AllKeysInfo allKeysInfo = NetDataFormat.getDataByT(AllKeysInfo.class, keys);
            // Saved data counts as usable when it has at least one gate or is flagged expired;
            // otherwise nothing is drawn until loadKeys answers.
            if ((allKeysInfo != null && allKeysInfo.getGate_list() != null && !allKeysInfo.getGate_list().isEmpty()) || (allKeysInfo != null && allKeysInfo.isIs_expire())) {
                showingCache = true;
                updateKeys(allKeysInfo);
            }
        }
        // Runs even when saved data was shown, so the screen is then replaced by fresh data; true
        // makes it show the loading dialog.
        loadKeys(true);
    }

    @Override
    public void initView() {
        emptyText = findViewById(R.id.text_empty);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull refresh reloads without the loading dialog; both callbacks finish the
                // refresh header.
                loadKeys(false);
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setHeaderHeight(60.0f);
        initAdapter();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void updateKeys(AllKeysInfo allKeysInfo) {
        projectName = ZghlMClient.getInstance().getDefRoomProjectName();
        // An expired result with no gates still takes this branch, so the empty message is hidden
        // and the adapter redraws an empty gateList.
        if ((allKeysInfo != null && allKeysInfo.getGate_list() != null && !allKeysInfo.getGate_list().isEmpty()) || (allKeysInfo != null && allKeysInfo.isIs_expire())) {
            gateList.clear();
            emptyText.setVisibility(View.GONE);
            showingCache = true;
            if (allKeysInfo.getGate_list() != null && !allKeysInfo.getGate_list().isEmpty()) {
                for (int i = 0; i < allKeysInfo.getGate_list().size(); i++) {
                    // Only gates whose project_name equals the default room's project are kept.
                    // For example, a response holding gates from two projects leaves just the
                    // matching ones, renumbered from 0.
                    if (allKeysInfo.getGate_list().get(i).project_name.equals(projectName)) {
                        gateList.add(allKeysInfo.getGate_list().get(i));
                    }
                }
            }
            for (int i = 0; i < gateList.size(); i++) {
                AllKeysGateList gate = gateList.get(i);
                if (gate.getChildren() != null) {
                    cacheGateKeys(gate.getChildren(), i);
                }
            }
            // The arrays are recreated on every update, so views stored by earlier key taps are
            // dropped. For example, filtered gates with 3 and 5 keys give maxKeyCount 5 and arrays
            // of 2 × 5.
            imageViews = new ImageView[gateList.size()][maxKeyCount];
            keyViews = new View[gateList.size()][maxKeyCount];
            progressBars = new CustomCircleProgressBar[gateList.size()][maxKeyCount];
            doorAdapter.notifyDataSetChanged();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getStringByID(R.string.no_keys));
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
        }
    }

    /**
     * Copies the gate's keys into a new list stored under the filtered gate position, and widens
     * maxKeyCount when this gate has more keys than any seen before.
     */
    private List<DoorKeyInfo> cacheGateKeys(List<DoorKeyInfo> keys, int position) {
        List<DoorKeyInfo> cachedKeys = new ArrayList<>();
        cachedKeys.addAll(keys);
        if (keys.size() > maxKeyCount) {
            maxKeyCount = keys.size();
        }
        doorKeysByGate.put(position, cachedKeys);
        return cachedKeys;
    }

    private void loadKeys(boolean needDialog) {
        if (needDialog) {
            LoadingDialog.show(this);
        }
        // Both callbacks end the same way: the dialog is dismissed only when loadKeys showed it,
        // and the refresh header is finished in either case.
        ZghlMClient.getInstance().getAllKeys(new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                if (!showingCache) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getStringByID(R.string.no_keys));
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                }
                if (needDialog) {
                    LoadingDialog.dismissInstance();
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onSuccess(int code, String msg) {
                AllKeysInfo allKeysInfo = NetDataFormat.getDataByT(AllKeysInfo.class, msg);
                // The parsed response is saved back as JSON before it is drawn, so the next
                // initData can show it at once.
                SpUtil.put("key_all_new", NetDataFormat.toJSONString(allKeysInfo));
                updateKeys(allKeysInfo);
                if (needDialog) {
                    LoadingDialog.dismissInstance();
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishRefresh();
                }
            }
        });
        Map<String, Object> param = new HashMap<>();
    }

    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        doorAdapter = new AllDoorAdapter(this, gateList, doorKeys);
        doorAdapter.setOnDoorClickListener(new AllDoorAdapter.OnDoorClickListener() {
            @Override
            public void onApplyClick() {
                startAct(ChangeRoomAndRenewActivity.class);
            }

            @Override
            public void onKeyClick(View view, ImageView imageView, CustomCircleProgressBar customCircleProgressBar, int doorPosition, int keyPosition, int keyType, DoorKeyInfo keyInfo) {
                // Taps are accepted only while busy is false and only when the tapped gate
                // position holds an entry in gateList.
                if (gateList != null && gateList.get(doorPosition) != null && !busy) {
                    cacheViews(view, imageView, customCircleProgressBar, doorPosition, keyPosition, keyType);
                }
            }

        });
        recyclerView.setAdapter(doorAdapter);

    }

    /**
     * Stores the tapped key's row view, icon and progress bar at [gate position][key position].
     * doorPosition must be below the gate count and keyPosition below maxKeyCount, or the store
     * throws ArrayIndexOutOfBoundsException.
     */
    private void cacheViews(final View v, ImageView imageView, CustomCircleProgressBar progressBar, int doorPosition, int keyPosition, int keyCode) {
        keyViews[doorPosition][keyPosition] = v;
        imageViews[doorPosition][keyPosition] = imageView;
        progressBars[doorPosition][keyPosition] = progressBar;
        try {
            DoorKeyInfo doorKeyInfo = doorKeysByGate.get(doorPosition).get(keyPosition);
        } catch (Exception er) {
        }
    }

}
