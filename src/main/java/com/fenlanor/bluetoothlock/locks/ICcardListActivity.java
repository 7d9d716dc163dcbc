package com.fenlanor.bluetoothlock.locks;

import android.content.Intent;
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
import com.fenlanor.bluetoothlock.locks.beans.ICCardBean;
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
 * IC卡列表（分页）："+" 添加，点行看详情；添加或删除后（14002）重新加载
 */
public class ICcardListActivity extends BaseTitleActivity {

    private BluetoothLockBean lockBean;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private CommonAdapter<ICCardBean.DataBean> adapter;

    private static final int PAGE_SIZE = 10;
    private int lastPage = 1;
    private int currentPage = 1;

    private List<ICCardBean.DataBean> cardList = new ArrayList<>();

    /** uper: first load or reload behind the loading dialog; clear: replace the rows once the page came. */
    private void loadCardList(final boolean uper, final boolean clear, int page) {
        if (uper) {
            LoadingDialog.showWithMessage(this, "");
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("size", "" + PAGE_SIZE);
        ZghlMClient.getInstance().okGoGET(params, ApiConfig.getIcCardUrl() + "/" + lockBean.getLock_uid(), new ZghlStateListener() {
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
                ICCardBean bean = NetDataFormat.getDataByT(ICCardBean.class, body);
                currentPage++;
                if (uper) {
                    LoadingDialog.dismissInstance();
                }
                if (clear) {
                    cardList.clear();
                }
                if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
                    lastPage = bean.getLast_page();
                    emptyLayout.setVisibility(View.GONE);
                    cardList.addAll(bean.getData());
                } else if (uper) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        adapter = new CommonAdapter<ICCardBean.DataBean>(this, R.layout.item_door_room, cardList) {
            @Override
            protected void convert(ViewHolder holder, ICCardBean.DataBean dataBean, int position) {
                holder.setText(R.id.item_doorroom_name, dataBean.getLi_name());
                // li_type "2" is time-limited, anything else permanent (as ICcardSetActivity posts it)
                holder.setText(R.id.item_doorroom_date, "2".equals(dataBean.getLi_type())
                        ? DateFormatUtils.formatDateTime(dataBean.getLi_stime()) + getStringByID(R.string.todate) + DateFormatUtils.formatDateTime(dataBean.getLi_etime())
                        : getStringByID(R.string.permanentalways));
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(ICcardListActivity.this, ICcardDetailActivity.class);
                intent.putExtra("key", lockBean);
                intent.putExtra("bean", cardList.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        loadCardList(true, true, currentPage);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recy_doorlockmanager);
        emptyLayout = findViewById(R.id.empty_doorlockmanager);
        ((TextView) findViewById(R.id.empty_doorlockmanager_tv)).setText(getString(R.string.iccard_empty));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                currentPage = 1;
                refreshLayout.setNoMoreData(false);
                loadCardList(false, true, currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (lastPage >= currentPage) {
                    loadCardList(false, false, currentPage);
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
        // 14002: a card was added or deleted
        if (eventMessage.getCode() == 14002) {
            currentPage = 1;
            refreshLayout.setNoMoreData(false);
            loadCardList(true, true, currentPage);
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_doorlockmanager);
        setTitleText(getString(R.string.iccard_manager));
        lockBean = getIntent().getParcelableExtra("key");
        setRightIconAndClick("", R.drawable.home_add_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ICcardListActivity.this, ICcardAddActivity.class);
                intent.putExtra("key", lockBean);
                startActivity(intent);
            }
        });
    }
}
