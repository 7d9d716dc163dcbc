/*
 * Shows a lock's fingerprints as a paged list fetched from the server, and serves as the base
 * whose protected hooks ICcardListActivity overrides. setRootView reads the lock and wires the add
 * button, initView sets up the list with its refresh and load-more handlers, and initData attaches
 * the adapter and fetches page 1. Every fetch goes through loadRowList, which moves currentPage
 * forward after each successful page and either replaces or appends rows; load-more stops once
 * currentPage passes the lastPage the server reported.
 */
package com.fenlanor.bluetoothlock.locks;

import android.content.Intent;
import android.os.Parcelable;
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
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.locks.beans.FingerBean;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.DateFormatUtils;
import com.fenlanor.openui.views.ZGHLHeader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 指纹列表（分页）："+" 添加，点行看详情；添加或删除后（14001）重新加载。ICcardListActivity 以同样方式列出IC卡
 */
public class FingerListActivity extends BaseTitleActivity {

    /**
     * Set once from the "key" extra in setRootView; its uid forms the list URL, and it is passed
     * on to the add and detail screens.
     */
    private BluetoothLockBean lockBean;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    /**
     * Built in initData over rowList itself, so rowList must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private CommonAdapter<Parcelable> adapter;

    private static final int PAGE_SIZE = 10;
    /**
     * Protected so that a subclass's page() can store the server's last page number; it changes
     * only when a page parses.
     */
    protected int lastPage = 1;
    /**
     * Next page to request: set back to 1 before a refresh or reload, and incremented after every
     * successful response, even an empty one.
     */
    private int currentPage = 1;

    private List<Parcelable> rowList = new ArrayList<>();

    /** uper: first load or reload behind the loading dialog; clear: replace the rows once the page came. */
    private void loadRowList(final boolean uper, final boolean clear, int page) {
        if (uper) {
            LoadingDialog.showWithMessage(this, "");
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("size", "" + PAGE_SIZE);
        // The request goes to listUrl()/<lock uid> with page and size as parameters; for example,
        // page 2 with size 10 asks for rows 11 to 20.
        ZghlMClient.getInstance().okGoGET(params, listUrl() + "/" + lockBean.getLock_uid(), new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                // A failed first load or reload shows the empty view, while a failed pull or
                // load-more keeps the current rows and only shows a toast and stops the spinners.
                // currentPage is left unchanged, so the next attempt asks for the same page.
                if (uper) {
                    LoadingDialog.dismissInstance();
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    showToast(getStringByID(R.string.load_more_fail));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onSuccess(int code, String body) {
                // page() returns null when the body does not parse, and that case is handled like
                // an empty page.
                List<? extends Parcelable> rows = page(body);
                // Incremented before the rows are checked. With lastPage 3 the pages go 1, 2, 3,
                // and the next load-more sees currentPage 4 > 3 and shows no more data.
                currentPage++;
                if (uper) {
                    LoadingDialog.dismissInstance();
                }
                // Clearing waits for a successful response, so a failed refresh leaves the old
                // rows visible.
                if (clear) {
                    rowList.clear();
                }
                if (rows != null && rows.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    rowList.addAll(rows);
                } else if (uper) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** The page's rows; the last page is kept for load-more. */
    protected List<? extends Parcelable> page(String body) {
        // Parses the body as a FingerBean page; an override must also set lastPage, or the
        // load-more check reads a stale value.
        FingerBean bean = NetDataFormat.getDataByT(FingerBean.class, body);
        if (bean == null) {
            return null;
        }
        lastPage = bean.getLast_page();
        return bean.getData();
    }

    protected void convertRow(ViewHolder holder, Parcelable row) {
        // The cast assumes every row came from this class's page(), so a subclass that changes
        // page() must override this as well.
        FingerBean.DataBean dataBean = (FingerBean.DataBean) row;
        holder.setText(R.id.item_doorroom_name, dataBean.getLf_name());
        // lf_type "2" is time-limited, anything else permanent (as FingerAddSetActivity posts it)
        holder.setText(R.id.item_doorroom_date, "2".equals(dataBean.getLf_type())
                ? DateFormatUtils.formatDateTime(dataBean.getLf_stime()) + getStringByID(R.string.todate) + DateFormatUtils.formatDateTime(dataBean.getLf_etime())
                : getStringByID(R.string.permanentalways));
    }

    protected String listUrl() {
        return ApiConfig.getApiUrl();
    }

    protected Class<?> addClass() {
        return FingerAddActivity.class;
    }

    protected Class<?> detailClass() {
        return FingerDetailActivity.class;
    }

    protected int reloadCode() {
        return 14001;
    }

    protected int titleText() {
        return R.string.finger_manager;
    }

    protected int emptyText() {
        return R.string.finger_empty;
    }

    @Override
    public void initData() {
        adapter = new CommonAdapter<Parcelable>(this, R.layout.item_door_room, rowList) {
            @Override
            protected void convert(ViewHolder holder, Parcelable row, int position) {
                convertRow(holder, row);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The detail screen gets the lock under "key" and the tapped row under "bean";
                // rowList.get(position) relies on the adapter showing rowList in order.
                Intent intent = new Intent(FingerListActivity.this, detailClass());
                intent.putExtra("key", lockBean);
                intent.putExtra("bean", rowList.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // Uses the views from initView and lockBean from setRootView, so both must have run first.
        loadRowList(true, true, currentPage);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recy_doorlockmanager);
        emptyLayout = findViewById(R.id.empty_doorlockmanager);
        ((TextView) findViewById(R.id.empty_doorlockmanager_tv)).setText(getString(emptyText()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts at page 1 and turns load-more back on after
                // finishLoadMoreWithNoMoreData had turned it off.
                currentPage = 1;
                refreshLayout.setNoMoreData(false);
                loadRowList(false, true, currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With lastPage 2 and currentPage 3, the footer switches to no-more-data without
                // sending a request.
                if (lastPage >= currentPage) {
                    loadRowList(false, false, currentPage);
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
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventMessage) {
        // 14001: a fingerprint was added or deleted (14002: a card)
        if (eventMessage.getCode() == reloadCode()) {
            // A reload shows the loading dialog and replaces the rows, just like the first load.
            currentPage = 1;
            refreshLayout.setNoMoreData(false);
            loadRowList(true, true, currentPage);
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_doorlockmanager);
        setTitleText(getString(titleText()));
        lockBean = getIntent().getParcelableExtra("key");
        // The "+" icon opens addClass() with the same lock under "key".
        setRightIconAndClick("", R.drawable.home_add_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FingerListActivity.this, addClass());
                intent.putExtra("key", lockBean);
                startActivity(intent);
            }
        });
    }
}
