/*
 * Lists the user's gates in a pull-to-refresh RecyclerView and routes actions on each gate to a
 * detail screen, the remote desktop, or a confirmed delete. loadUnits fetches the gates through
 * ZghlMClient.getUnits, wraps them all in one AllUnitList group labelled with the default room's
 * project name, and refreshes the AllUnitAdapter that shares the units list. The adapter reports
 * clicks through UnitActionListener to handleItemClick, which branches on the clicked view's id. A
 * confirmed delete calls deleteUnit, which reloads the list on success. loadUnits' callbacks use
 * emptyText, refreshLayout and unitAdapter, so initView must have set them up before a load
 * answers.
 */
package com.fenlanor.openui.ui.services;

import android.content.Intent;
import android.os.CountDownTimer;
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
import com.fenlanor.mclient.client.beans.AllUnitList;
import com.fenlanor.mclient.client.beans.GateInfo;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.AllUnitAdapter;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.UnitData;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.TitleMessageDialog;
import com.fenlanor.openui.ui.main.ChangeRoomAndRenewActivity;
import com.fenlanor.openui.views.CustomCircleProgressBar;
import com.fenlanor.openui.views.ZGHLHeader;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitActivity extends BaseTitleActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyText;
    private CommonAdapter<GateInfo> gateAdapter;
    private AllUnitAdapter unitAdapter;
    private String projectName = "";

    /**
     * Set after the first non-empty load; a later load error then keeps the shown list instead of
     * the empty text.
     */
    private boolean loaded = false;
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place, never
     * replaced.
     */
    protected List<AllUnitList> units = new ArrayList<>();
    private int columnCount;
    protected ImageView[][] imageGrid;
    protected View[][] viewGrid;
    protected CustomCircleProgressBar[][] progressBarGrid;
    protected Map<Integer, List<GateInfo>> groupedGates;

    private List<CountDownTimer> timers = new ArrayList<>();

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter reads the units list by reference, which is why notifyDataSetChanged is
        // enough after each reload.
        unitAdapter = new AllUnitAdapter(this, units);

        unitAdapter.setListener(new AllUnitAdapter.UnitActionListener() {
            @Override
            public void onApplyClick() {
                startAct(ChangeRoomAndRenewActivity.class);
            }

            @Override
            public void onControlClick(View keyImg, ImageView imgGroup, CustomCircleProgressBar progressBar, int groupPos, GateInfo data) {
                // Logs the group position and gate guid on every click before it is handled.
                LogUtil.e("BaseActivity", "groupPos: " + groupPos + " data: " + data.getGate_guid());

                if (units != null) {
                    handleItemClick(keyImg, imgGroup, progressBar, groupPos, data);
                }
            }

            @Override
            public void onControlLongClick(View keyImg, ImageView imgGroup, CustomCircleProgressBar progressBar, int groupPos, GateInfo data) {
                LogUtil.e("BaseActivity", "groupPos: " + groupPos + " data: " + data.getGate_guid());
                if (units != null) {

                    handleItemLongClick(keyImg, imgGroup, progressBar, groupPos, data);
                }


            }
        });

        recyclerView.setAdapter(unitAdapter);
    }

    private void handleItemLongClick(View keyImg, ImageView imgGroup, CustomCircleProgressBar progressBar, int groupPos, GateInfo data) {

    }

    private void handleItemClick(View keyImg, ImageView imgGroup, CustomCircleProgressBar progressBar, int groupPos, GateInfo data) {
        try {

            // Branches on the id of the clicked child view inside the gate's row; a click on
            // img_key_bg does nothing.
            int id = keyImg.getId();
            if (id == R.id.tv_controlmore) {
                // The detail screen gets both the gate and the project name read by the last
                // loadUnits.
                Intent iLockMore = new Intent(this, UnitDetailActivity.class);
                iLockMore.putExtra("gate_info", data);
                iLockMore.putExtra("project_name", projectName);
                startActivity(iLockMore);
            } else if (id == R.id.img_key_bg) {
            } else if (id == R.id.tv_infos) {
                confirmDelete(data);
            } else if (id == R.id.tv_control) {
                // Only "gate_info" is passed; RemoteDesktopActivity needs it for every message it
                // sends.
                Intent iLockMore = new Intent(this, RemoteDesktopActivity.class);
                iLockMore.putExtra("gate_info", data);
                startActivity(iLockMore);
            } else if (id == R.id.tv_action) {
                showToast("查看行为轨迹");
            } else if (id == R.id.tv_status) {
                showToast("设备状态");
            }

        } catch (Exception e) {
            // A failing branch, such as a failed startActivity, is only logged; nothing is shown
            // to the user.
            LogUtil.e("BaseActivity", "onClickNormal error: " + e.getMessage());
        }
    }


    private void showAddButton(boolean show) {
        if (show) {
            // The add icon opens AddUnitActivity.
            setRightIconAndClick("", R.drawable.home_add_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iAdd = new Intent(UnitActivity.this, AddUnitActivity.class);
                    startActivity(iAdd);
                }
            });

        } else {
            // The hidden state uses a transparent colour as the icon with a click that does
            // nothing.
            setRightIconAndClick("", R.color.transparent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Kept as a field so the delete error callback can dismiss it.
     */
    TitleMessageDialog deleteDialog;

    private void confirmDelete(GateInfo data) {
        // Built for every call so the message and the delete action match the chosen gate
        deleteDialog = new TitleMessageDialog(this);
        deleteDialog.setConfirmText(getStringByID(R.string.determinedelte));
        // The message lists project, building and room, gate name, guid, app version and system
        // version, then the delete warning.
        deleteDialog.setTitleAndMessage(getStringByID(R.string.msg), data.getProject_name() + "\n" + data.getBuilding_name() + " - " + data.getRoom_name() + "\n" + data.getGate_name() + "\n" + data.getGate_guid() + "\n" + data.getGate_app_ver() + "\n" + data.getGate_system_ver() + "\n\n" + getStringByID(R.string.determinedelte_desc));
        deleteDialog.setCallback(new TitleMessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The dialog closes before the request so only the loading dialog is shown while
                // it runs.
                deleteDialog.dismissSafely();
                deleteUnit(data);
            }
        });
        deleteDialog.showDialog();


    }

    private void deleteUnit(GateInfo gateInfo) {

        LoadingDialog.show(UnitActivity.this);

        // Deletion is by the gate's uid, not its guid.
        ZghlMClient.getInstance().deleteUnit(gateInfo.getUid(), new ZghlStateListener() {
            @Override
            public void onError(int errorCode, String msg) {
                // The confirm dialog was already dismissed in onConfirm; dismissSafely is called
                // again before the loading dialog closes and the server's message is shown.
                deleteDialog.dismissSafely();
                LoadingDialog.dismissInstance();
                showToast(msg);
            }

            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismissInstance();
                showToast(getStringByID(R.string.deletesucc));
                // Reloads with the loading dialog so the deleted gate disappears from the list.
                loadUnits(true);
            }
        });

    }

    private void loadUnits(boolean isShowMyLoadding) {


        if (isShowMyLoadding) {
            LoadingDialog.show(this);
        }


        // Read before the request; it labels the group and is passed on to the detail screen.
        projectName = ZghlMClient.getInstance().getDefRoomProjectName();

        ZghlMClient.getInstance().getUnits(new ZghlStateListener() {
            @Override
            public void onError(int errorCode, String msg) {

                // Before any successful load the empty text is shown; afterwards an error leaves
                // the last list visible.
                if (!loaded) {
                    emptyText.setVisibility(View.VISIBLE);

                    emptyText.setText(getStringByID(R.string.no_more_data));

                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                }

                // Both paths end the pull-to-refresh animation; the loading dialog is closed only
                // when this call opened it.
                if (isShowMyLoadding) {
                    LoadingDialog.dismissInstance();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onSuccess(int code, String data) {
                // If parsing gives null, the empty text is shown but the old units stay in the
                // list.
                UnitData grantLockData = NetDataFormat.getDataByT(UnitData.class, data);
                if (grantLockData != null) {

                    // An empty answer also clears the list, so a unit just deleted is not shown.
                    if (grantLockData.getData() == null || grantLockData.getData().isEmpty()) {
                        units.clear();
                        unitAdapter.notifyDataSetChanged();
                        emptyText.setVisibility(View.VISIBLE);

                        emptyText.setText(getStringByID(R.string.no_more_data));

                        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                    } else {
                        units.clear();
                        // All returned gates go into one group, so units never holds more than one
                        // entry after a load.
                        AllUnitList allUnitList = new AllUnitList();
                        ArrayList<GateInfo> list = new ArrayList<>(grantLockData.getData());

                        allUnitList.setChildren(list);
                        allUnitList.setProject_name(projectName);

                        units.add(allUnitList);

                        // The grids are rebuilt with one row per group on each non-empty load.
                        imageGrid = new ImageView[units.size()][columnCount];
                        viewGrid = new View[units.size()][columnCount];
                        progressBarGrid = new CustomCircleProgressBar[units.size()][columnCount];

                        unitAdapter.notifyDataSetChanged();
                        emptyText.setVisibility(View.GONE);
                        loaded = true;

                    }

                } else {
                    emptyText.setVisibility(View.VISIBLE);

                    emptyText.setText(getStringByID(R.string.no_more_data));

                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);

                }
                if (isShowMyLoadding) {
                    LoadingDialog.dismissInstance();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });


        Map<String, Object> reqData = new HashMap<>();

    }

    @Override
    public void initData() {
        groupedGates = new HashMap<>();

        // The first load shows the loading dialog; pull-to-refresh loads without it.
        loadUnits(true);

    }

    @Override
    public void initView() {
        emptyText = findViewById(R.id.text_empty);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refreshes without the loading dialog; both loadUnits callbacks finish the
                // refresh animation.
                loadUnits(false);
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setHeaderHeight(60);

        setupRecyclerView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; every key is reported unhandled and super.onKeyDown
        // is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        // Sets the layout, the title and the visible add button.
        setContentView(R.layout.activity_service_unit);
        setTitleText(getStringByID(R.string.ver_unit));
        showAddButton(true);
    }
}
