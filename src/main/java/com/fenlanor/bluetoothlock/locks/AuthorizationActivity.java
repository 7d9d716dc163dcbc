/*
 * Shows the authorizations granted on one lock as a paged, pull-to-refresh list loaded from the
 * server, and opens the detail or add screen from it. setRootView reads the lock from the "key"
 * extra and wires the add icon. initView finds the views and attaches the refresh and load-more
 * listeners. initData builds the adapter over authList and requests page 1, so it needs the views
 * from initView and the lock from setRootView to be in place first. Every load goes through
 * loadAuthList, which shares currentPage, lastPage and authList with the listeners; event 14006
 * resets paging and reloads.
 */
package com.fenlanor.bluetoothlock.locks;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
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
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.locks.beans.AuthBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthorizationActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * The lock whose authorizations are listed; its lock uid is the last path segment of every
     * list request, and the whole bean is forwarded as "key" to the detail and add screens.
     */
    private BluetoothLockBean lockBean;

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private CommonAdapter<AuthBean.DataBean> adapter;

    /**
     * PAGE_SIZE is sent as "size"; currentPage is the next page to ask for and lastPage is the
     * server's last_page from the latest non-empty response. Example: page 1 returns last_page 3,
     * so currentPage becomes 2 and load-more continues until a successful page 3 pushes it to 4.
     */
    private static final int PAGE_SIZE = 10;
    private int lastPage = 1;
    private int currentPage = 1;

    /**
     * The adapter is built on this same list instance, so rows must be changed in place with
     * clear/addAll and followed by notifyDataSetChanged, never by assigning a new list.
     */
    private List<AuthBean.DataBean> authList = new ArrayList<>();

    /**
     * uper marks a load behind a blocking dialog (first load and event reloads) whose failure or
     * empty result shows the empty layout; when false the load came from a refresh or load-more
     * gesture and a failure only toasts. clear drops the current rows before adding, which page-1
     * loads need.
     */
    private void loadAuthList(boolean uper, boolean clear, int page) {
        if (uper) {
            LoadingDialog.showWithMessage(this, "");
        }
        Map<String, String> params = new HashMap();
        params.put("page", "" + page);
        params.put("size", "" + PAGE_SIZE);
        String url = ApiConfig.getAuthorizationUrl() + "/" + lockBean.getLock_uid();
        ZghlMClient.getInstance().okGoGET(params, url, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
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
                AuthBean bean = NetDataFormat.getDataByT(AuthBean.class, body);
                // currentPage advances on every successful response, even an empty one, and
                // whatever page was asked for, so it counts successful loads rather than echoing
                // the page argument.
                currentPage++;
                if (uper) {
                    LoadingDialog.dismissInstance();
                }
                // Clearing only after a successful response keeps the old rows visible when a
                // refresh fails.
                if (clear) {
                    authList.clear();
                }
                // A null bean, null data or an empty list all fall to the else branch, leaving
                // lastPage and the current rows as they were.
                if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
                    lastPage = bean.getLast_page();
                    emptyLayout.setVisibility(View.GONE);
                    authList.addAll(bean.getData());
                } else {
                    // On a gesture load an empty result leaves the empty layout as it was, so a
                    // refresh that clears all rows does not by itself show it.
                    if (uper) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                // The callback does not know which gesture started it, so it ends both the refresh
                // and the load-more animation.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        // Binds one row: the phone number as name, and for la_type "2" a time window with a status
        // badge; any other la_type is shown as a permanent grant with an icon.
        adapter = new CommonAdapter<AuthBean.DataBean>(this, R.layout.item_door_room, authList) {
            @Override
            protected void convert(ViewHolder holder, AuthBean.DataBean dataBean, int position) {
                TextView name = holder.getView(R.id.item_doorroom_name);
                name.setText("" + dataBean.getLa_phone());

                TextView state = holder.getView(R.id.item_doorroom_state);
                TextView date = holder.getView(R.id.item_doorroom_date);

                String start = dataBean.getLa_stime();
                String end = dataBean.getLa_etime();
                if ("2".equals(dataBean.getLa_type())) {
                    date.setText(DateFormatUtils.formatDate(start) + getStringByID(R.string.todate) + DateFormatUtils.formatDate(end));
                    // Rows are recycled, so the icon a permanent row may have set must be removed
                    // here.
                    date.setCompoundDrawables(null, null, null, null);

                    // start, end and the current timestamp are parsed as longs and compared, so
                    // all three must be numeric strings in the same unit; Long.parseLong throws
                    // NumberFormatException otherwise.
                    long currentTime = Long.parseLong(DateFormatUtils.getCurrentTimestamp());
                    long startTime = Long.parseLong(start);
                    long endTime = Long.parseLong(end);
                    // Example with start 100 and end 200: now 50 gives the "to be effective"
                    // badge, now 250 gives "expired", and now 100 through 200 inclusive hides the
                    // badge, since only times strictly past end count as expired.
                    if (currentTime < startTime) {
                        //未生效
                        name.setTextColor(getResources().getColor(R.color.black_999));
                        state.setVisibility(View.VISIBLE);
                        state.setBackgroundResource(R.drawable.doorroom_gray);
                        state.setText(getStringByID(R.string.tobeeffective));
                        state.setTextColor(getResources().getColor(R.color.white));
                    } else if (currentTime > endTime) {
                        //过期
                        name.setTextColor(getResources().getColor(R.color.black_999));
                        state.setVisibility(View.VISIBLE);
                        state.setBackgroundResource(R.drawable.doorroom_gray_null);
                        state.setText(getStringByID(R.string.expired));
                        state.setTextColor(getResources().getColor(R.color.black_999));
                    } else {
                        name.setTextColor(getResources().getColor(R.color.black_333));
                        state.setVisibility(View.GONE);
                    }
                } else {
                    name.setTextColor(getResources().getColor(R.color.black_333));
                    Drawable drawable = getResources().getDrawable(R.drawable.zhuren_icon);
                    // setCompoundDrawables draws nothing without explicit bounds, so the icon is
                    // sized here to 25 by 25 pixels.
                    drawable.setBounds(0, 0, 25, 25);
                    date.setCompoundDrawables(drawable, null, null, null);
                    date.setText(getStringByID(R.string.permanentalways));
                    state.setVisibility(View.GONE);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(AuthorizationActivity.this, AuthorizationDetailActivity.class);
                intent.putExtra("key", lockBean);
                // position indexes authList directly, which matches the adapter because it is
                // built on the same list; the row is passed as a Parcelable and read back as
                // "bean" by the detail screen.
                intent.putExtra("bean", (Parcelable) authList.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // The first load shows the dialog and clears, so an empty or failed first page leaves the
        // empty layout visible.
        loadAuthList(true, true, currentPage);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recy_doorlockmanager);
        emptyLayout = findViewById(R.id.empty_doorlockmanager);
        emptyText = findViewById(R.id.empty_doorlockmanager_tv);
        emptyText.setText(getString(R.string.authorization_empty));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Refresh restarts at page 1 and re-enables load-more, which
                // finishLoadMoreWithNoMoreData below may have turned off.
                currentPage = 1;
                refreshLayout.setNoMoreData(false);
                loadAuthList(false, true, currentPage);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Another page is requested only while lastPage is still at or above currentPage;
                // otherwise the footer switches to its no-more-data state.
                if (lastPage >= currentPage) {
                    loadAuthList(false, false, currentPage);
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
    public void onClick(View v) {
        switch (v.getId()) {
            default: {
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventMessage) {
        int eventCode = eventMessage.getCode();
        // The detail screen posts 14006 after a delete and the add screen after a successful
        // submit; the list then reloads from page 1 behind the dialog, replacing all rows.
        if (eventCode == 14006) {
            //授权添加或删除后，需要刷新列表
            currentPage = 1;
            refreshLayout.setNoMoreData(false);
            loadAuthList(true, true, currentPage);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly, and every key, back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_doorlockmanager);
        setTitleText(getString(R.string.authorization_manager));
        // lockBean must be set before loadAuthList runs, because the request URL is built from its
        // lock uid.
        lockBean = getIntent().getParcelableExtra("key");
        setRightIconAndClick("", R.drawable.home_add_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthorizationActivity.this, AuthorizetonAddActivity.class);
                intent.putExtra("key", lockBean);
                startActivity(intent);
            }
        });
    }
}
