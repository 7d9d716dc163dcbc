/*
 * Shows a paged list of keyboard passwords for one lock and lets a long press delete one. The lock
 * comes from the intent extra "key" in setRootView, and loadPasswordRecords needs it along with
 * the views and refreshLayout found in initView. Pages are fetched from the password URL for the
 * lock uid, and currentPage and lastPage are shared between the initial load, pull-to-refresh and
 * load-more. A delete first removes the password on the lock over Bluetooth and only then sends a
 * DELETE to the server. If that request fails it is stored as a pending request; if it succeeds
 * the list reloads from page 1.
 */
package com.fenlanor.bluetoothlock.locks;

import android.Manifest;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.callback.LockCallbacks;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.dialog.LocationPermissionHelper;
import com.fenlanor.bluetoothlock.locks.beans.PasswordRecordInfo;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.dialog.ConfirmDialog2;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.DateFormatUtils;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.views.ZGHLHeader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 密码记录
 */

public class PasswordRecordActivity extends BaseTitleActivity {

    private static final int REQUEST_CODE = 13;
    private BluetoothLockBean lockBean;
    private ConfirmDialog2 deleteDialog;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private CommonAdapter<PasswordRecordInfo.DataBean> adapter;
    /**
     * Last page number reported by the server. Load-more keeps requesting while this is at least
     * currentPage. It is only updated from responses that contain records.
     */
    private int lastPage = 1;
    /**
     * Next page to request. It goes up by one on every successful response, including an empty
     * one, and is reset to 1 by pull-to-refresh and after a delete. For example, after pages 1 and
     * 2 load it holds 3.
     */
    private int currentPage = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list handed to the adapter, so the adapter's positions index into it. Responses with
     * isRefresh clear it, while load-more responses append to it.
     */
    private List<PasswordRecordInfo.DataBean> records = new ArrayList<>();
    /**
     * Sent as the "size" query parameter with every page request.
     */
    private static final int PAGE_SIZE = 10;

    @Override
    public void initData() {
        // The first load shows the loading dialog and counts as a refresh, so it clears records
        // and can reveal the empty layout.
        loadPasswordRecords(true, true, currentPage);
        BleLockManager.getInstance(PasswordRecordActivity.this).init();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows the password and a "created to expires" range built from created_at and
        // lp_expired. A badge is set for type 1 (limited) or type 2 (single). Any other type value
        // leaves the badge background as it was.
        adapter = new CommonAdapter<PasswordRecordInfo.DataBean>(this, R.layout.item_password_record, records) {
            @Override
            protected void convert(ViewHolder holder, final PasswordRecordInfo.DataBean dataBean, final int position) {
                holder.setText(R.id.item_passwordrecord_pwd, dataBean.getLp_password());
                holder.setText(R.id.item_passwordrecord_date,
                        DateFormatUtils.formatDate(dataBean.getCreated_at() + "") + getStringByID(R.string.to)
                                + DateFormatUtils.formatDate(dataBean.getLp_expired() + ""));

                if (dataBean.getLp_type() == 1) {
                    holder.setBackgroundRes(R.id.item_passwordrecord_type, R.drawable.pwd_record_limit);
                } else if (dataBean.getLp_type() == 2) {
                    holder.setBackgroundRes(R.id.item_passwordrecord_type, R.drawable.pwd_record_single);
                }

                // One ConfirmDialog2 is created lazily and reused for all rows. Each long press
                // replaces its confirm listener, so confirming deletes the row that was pressed
                // last.
                holder.getView(R.id.item_passwordrecord_relat).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (deleteDialog == null) {
                            deleteDialog = new ConfirmDialog2(PasswordRecordActivity.this);
                        }
                        deleteDialog.setMessageAndShow(getStringByID(R.string.delet_pwd));
                        deleteDialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                deleteDialog.dismiss();
                                // The record is looked up in records by the position captured when
                                // this row was bound.
                                PasswordRecordInfo.DataBean bean = records.get(position);

                                //  密码删除
                                deletePassword(bean.getLp_password(), bean.getUid());
                            }
                        });
                        // Returning false reports the long click as not consumed.
                        return false;
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    // 删除密码
    private void deletePassword(String pwd, String uid) {
        // Asks for Bluetooth to be enabled before the checks below. Without coarse location
        // permission it only runs the permission check, and with Bluetooth off it only shows a
        // toast. In both cases nothing is deleted.
        BleLockManager.getInstance(this).requestBleEnable(this);

        if (PermissionUtils.isGrantedActivity(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (BleLockManager.getInstance(this).isBluetoothEnabled(this)) {
                LoadingDialog.showWithMessage(this, getStringByID(R.string.data_updata));
                // The loading dialog stays up until one of the callbacks dismisses it. Both
                // callbacks post to the UI thread before touching dialogs, toasts or the list.
                BleLockManager.getInstance(PasswordRecordActivity.this).deleteOneKeyboardPassword(this, lockBean, pwd,
                        new LockCallbacks.UnbindCallback() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This map is empty and is used only as the serialized
                                        // body of the cached request when the server call fails.
                                        final Map<String, String> map = new HashMap<>();

                                        // 删除密码
                                        ZghlMClient.getInstance().okGoDelete(null,
                                                ApiConfig.getPasswordUrl() + "/" + uid, new ZghlStateListener() {
                                                    @Override
                                                    public void onError(int code, String errorinfo) {
                                                        LoadingDialog.dismissInstance();
                                                        showToast(getStringByID(R.string.lock_nonet));

                                                        // 无网络缓存
                                                        NoNetRequest request = new NoNetRequest();
                                                        request.setHead(ZghlMClient.getInstance().getAPPToken());
                                                        request.setMap(NetDataFormat.toJSONString(map).toString());
                                                        request.setUrl(ApiConfig.getPasswordUrl() + "/" + uid);
                                                        request.setRequesttype("DELETE");
                                                        new DbService_NoNet(PasswordRecordActivity.this).saveNoNetRequest(request);
                                                    }

                                                    @Override
                                                    public void onSuccess(int code, String data) {
                                                        LoadingDialog.dismissInstance();
                                                        showToast(getStringByID(R.string.deletesucc));

                                                        // Paging is reset and the list reloads from page 1
                                                        // with the dialog, so the deleted row disappears.
                                                        currentPage = 1;
                                                        refreshLayout.setNoMoreData(false);
                                                        loadPasswordRecords(true, true, currentPage);
                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final String error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.dismissInstance();
                                        showToast(getStringByID(R.string.deletefail));
                                    }
                                });
                            }
                        });
            } else {
                showToast(getStringByID(R.string.open_bluetooth));
            }
        } else {
            LocationPermissionHelper.getInstance().checkLocationPermission(this);
        }
    }

    /**
     * isShowDialog marks loads that show the loading dialog and the empty layout. Loads from
     * pull-to-refresh and load-more use toasts instead. isRefresh clears records before the new
     * page is added; page is sent as the "page" query parameter.
     */
    private void loadPasswordRecords(final boolean isShowDialog, final boolean isRefresh, int page) { // 分页加载
        if (isShowDialog)
            LoadingDialog.showWithMessage(this, "");

        Map map = new HashMap<>();
        map.put("page", page + "");
        map.put("size", "" + PAGE_SIZE);
        ZghlMClient.getInstance().okGoGET(map, ApiConfig.getPasswordUrl() + "/" + lockBean.getLock_uid(),
                new ZghlStateListener() {
                    @Override
                    public void onError(int code, String errorinfo) {
                        // A load with the dialog shows the empty layout on error. A gesture load
                        // shows a toast and ends both the refresh and load-more indicators so the
                        // gesture UI is released.
                        if (isShowDialog) {
                            LoadingDialog.dismissInstance();
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            showToast(getStringByID(R.string.load_more_fail));
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onSuccess(int code, String data) {
                        // A null result or null data list is treated the same as an empty page
                        // below.
                        PasswordRecordInfo datainfo = NetDataFormat.getDataByT(PasswordRecordInfo.class, data);

                        // The counter is advanced before the content is checked, so an empty page
                        // still moves currentPage forward.
                        currentPage++;

                        if (isShowDialog) {
                            LoadingDialog.dismissInstance();
                        }

                        if (isRefresh) {
                            records.clear();
                        }
                        if (datainfo == null || datainfo.getData() == null || datainfo.getData().size() <= 0) {
                            if (isShowDialog) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // For example, if the server reports a last page of 3 and this was
                            // page 3, currentPage is now 4. The next load-more then stops with no
                            // more data.
                            lastPage = datainfo.getLast_page();
                            emptyLayout.setVisibility(View.GONE);
                            records.addAll(datainfo.getData());
                        }

                        // Both indicators are ended whichever gesture started the load, and the
                        // adapter is told the backing list changed.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recy_doorlockmanager);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_doorlockmanager);
        emptyText = (TextView) findViewById(R.id.empty_doorlockmanager_tv);
        emptyText.setText(getString(R.string.password_empty));
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);

        // Pull-to-refresh restarts at page 1, clears the no-more-data flag set by an earlier
        // load-more, and reloads without the dialog.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                currentPage = 1;
                refreshLayout.setNoMoreData(false);
                loadPasswordRecords(false, true, currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // For example, with lastPage 3 and currentPage 3, page 3 is requested. With
                // currentPage 4 the footer switches to its no-more-data state instead.
                if (lastPage >= currentPage) {
                    loadPasswordRecords(false, false, currentPage);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_lockmanager);
        setTitleText(getString(R.string.password_record));

        // The lock from the "key" extra supplies the uid for page requests and is the target of
        // Bluetooth deletions.
        lockBean = getIntent().getParcelableExtra("key");
    }
}
