/*
 * Shows a lock's door-opening history as a paged, pull-to-refresh list, after first pushing the
 * lock's own operation log to the server. uploadLockLogs reads the log over Bluetooth and POSTs
 * each password, IC card or fingerprint entry. When every POST has answered, or the read failed or
 * returned nothing, it posts message 1 to the handler, which reloads page 1. loadRecords GETs one
 * page for the lock's uid and fills the shared records list that the adapter binds, while
 * currentPage and lastPage drive load-more.
 */
package com.fenlanor.bluetoothlock.locks;

import android.os.Handler;
import android.os.Message;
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
import com.fenlanor.bluetoothlock.locks.beans.LockLogBean;
import com.fenlanor.bluetoothlock.locks.beans.OpenDoorRecordBean;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.utils.DateFormatUtils;
import com.fenlanor.openui.views.ZGHLHeader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 开门记录
 */
public class OpenDoorRecordActivity extends BaseTitleActivity{

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyTextView;
    private LinearLayoutManager layoutManager;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created in initData and bound to records; loadRecords' success callback calls
     * notifyDataSetChanged on it after changing the list.
     */
    private CommonAdapter<OpenDoorRecordBean.DataBean> adapter;

    /**
     * Read from the "key" intent extra in initView; its lock uid keys both the uploaded records
     * and the page requests.
     */
    private BluetoothLockBean lock;
    /**
     * 页数
     */
    private int lastPage = 1, currentPage = 1;
    /**
     * 每页条数
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Backing list shared by the adapter and loadRecords; convert also reads the previous entry
     * from it to decide whether to show the day.
     */
    private List<OpenDoorRecordBean.DataBean> records = new ArrayList<>();

    /**
     * Only message 1 is handled, and it performs the same page-1 reload as pull-to-refresh: page
     * reset, no-more-data flag cleared, list replaced.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                currentPage = 1;
                refreshLayout.setNoMoreData(false);
                loadRecords(false,true,currentPage);
            }
        };
    };
    /**
     * 尚未返回的上传请求数
     */
    private int pendingCount = 0;
    /**
     * Remark of IC card and fingerprint records; a password record carries its password instead.
     */
    private String remark=ZghlMClient.getInstance().getUserPhone();

    /**
     * 读取锁内的开门日志并逐条上传，全部返回后刷新列表
     */
    private void uploadLockLogs() {
        // Reset so the counter tracks only the POSTs issued in this upload round.
        pendingCount = 0;
        BleLockManager.getInstance(this).getOperateLog(this, lock, new LockCallbacks.LockCallback() {
            @Override
            public void onError(String message) {
                // A failed Bluetooth read still triggers the server reload, so the list is shown
                // either way.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(String returnRs) {
                List<LockLogBean> lockLogBeans = NetDataFormat.getDataByTArray(returnRs, LockLogBean.class);
                // A null or empty log goes straight to the reload at the else branch, since no
                // POST will ever decrement the counter.
                if(lockLogBeans!=null&&lockLogBeans.size()>0){
                    for(int i=0;i<lockLogBeans.size();i++){
                        LockLogBean lockLogBean=lockLogBeans.get(i);
                        int i_type=lockLogBean.getRecordType();
                        String type="2";
                        // Maps the lock's record type to the server's lr_type: 4 gives "2"
                        // (password), 17 gives "3" (IC card), 20 gives "4" (fingerprint), matching
                        // the labels chosen in convert; any other type reaches default, whose
                        // continue moves to the next log entry without sending anything.
                        switch (i_type){
                            case 4:
                                type = "2";
                                break;
                            case 17:
                                type = "3";
                                break;
                            case 20:
                                type = "4";
                                break;
                            default:
                                continue;
                        }

                        // Incremented before the POST is issued, so the counter stays above zero
                        // while any request of this round is outstanding.
                        pendingCount++;
                        Map<String,String> map=new HashMap<>();
                        map.put("lock_id",lock.getLock_uid());
                        map.put("lr_type",type);
                        // operateDate is divided by 1000 before being turned into a string for
                        // formatSeconds.
                        map.put("created_at", DateFormatUtils.formatSeconds(""+lockLogBean.getOperateDate()/1000));
                        // Password records (type 4) send the entered password as remark; IC card
                        // and fingerprint records send the remark field, which holds the user's
                        // phone from the client.
                        map.put("lr_remark", i_type == 4 ? lockLogBean.getPassword() : remark);
                        ZghlMClient.getInstance().okGoPOST(map, ApiConfig.getOpenRecordUrl(), new ZghlStateListener() {
                            @Override
                            public void onError(int state, String message) {
                                // Errors count the same as successes, so one failed upload does
                                // not block the reload; whichever reply brings the counter to zero
                                // posts message 1.
                                pendingCount--;
                                if(pendingCount==0){
                                    handler.sendEmptyMessage(1);
                                }
                            }

                            @Override
                            public void onSuccess(int state, String message) {
                                pendingCount--;
                                if(pendingCount==0){
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        });
                    }
                }else{
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The Bluetooth manager is initialised before uploadLockLogs reads the operation log from
        // the lock.
        BleLockManager.getInstance(this).init();
        uploadLockLogs();
        adapter=new CommonAdapter<OpenDoorRecordBean.DataBean>(this,R.layout.item_opendoor_record,records) {
            @Override
            protected void convert(ViewHolder holder, OpenDoorRecordBean.DataBean openDoorRecordBean, int position) {
                TextView time= (TextView) holder.getView(R.id.text_msg);
                TextView name= (TextView) holder.getView(R.id.text_name);
                TextView openType= (TextView) holder.getView(R.id.text_time);

                // created_at is parsed as a long, so a non-numeric value throws
                // NumberFormatException while binding.
                String current =DateFormatUtils.formatDay(Long.parseLong(openDoorRecordBean.getCreated_at()));

                // 与上一条同一天时不显示日期
                boolean isHead = false;
                // When this row's day equals the previous row's day, isHead becomes true and the
                // day label is hidden. The day therefore appears only on the first row of each run
                // of same-day records, and position 0 always shows it.
                if (position > 0) {
                    //日期格式化处理
                    String preview =DateFormatUtils.formatDay(Long.parseLong(records.get(position - 1).getCreated_at()));
                    if (current.equals(preview)) {
                        isHead = true;
                    }
                }

                if (isHead) {
                    openType.setVisibility(View.GONE);
                } else {
                    openType.setVisibility(View.VISIBLE);
                    openType.setText(current);
                }

                name.setText(openDoorRecordBean.getLr_remark());
                // The app label is the starting value, so an lr_type outside 1 to 4 is shown as an
                // app opening.
                String openName=getStringByID(R.string.openlock_app);
                int lr_type = openDoorRecordBean.getLr_type();
                switch (lr_type){
                    case 1:
                        openName=getStringByID(R.string.openlock_app);
                        break;
                    case 2:
                        openName=getStringByID(R.string.openlock_pwd);
                        break;
                    case 3:
                        openName=getStringByID(R.string.openlock_iccard);
                        break;
                    case 4:
                        openName=getStringByID(R.string.openlock_finger);
                        break;
                }
                // The time view shows created_at multiplied by 1000 and formatted by formatTime,
                // followed by a space and the opening-type label.
                time.setText(DateFormatUtils.formatTime(Long.parseLong(openDoorRecordBean.getCreated_at())*1000)+" "+openName);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initView() {
        lock = getIntent().getParcelableExtra("key");
        recyclerView=findViewById(R.id.recy_doorlockmanager);
        emptyLayout=findViewById(R.id.empty_doorlockmanager);
        emptyTextView=findViewById(R.id.empty_doorlockmanager_tv);
        emptyTextView.setText(getString(R.string.lockopendoor_empty));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout=findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Resetting the no-more-data flag lets load-more fire again after an earlier pass
                // reached the last page.
                currentPage = 1;
                refreshLayout.setNoMoreData(false);
                loadRecords(false,true,currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Example: lastPage 3. After page 1 currentPage is 2, then load-more fetches pages
                // 2 and 3 and currentPage reaches 4. The next pull sees 3 >= 4 false and shows the
                // no-more-data footer.
                if (lastPage >= currentPage) {
                    loadRecords(false,false,currentPage);
                }else{
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60F);
        // The initial load passes first=true, so a failure or an empty first page shows the empty
        // view instead of a toast.
        loadRecords(true, true, 1);
    }

    /**
     * first selects empty-view handling over toast handling on failure. isRefreshOrMore true
     * clears records before adding the reply, replacing the list; false appends the page. pageNo
     * is sent as "page" with PAGE_SIZE as "size".
     */
    public void loadRecords(final boolean first, final boolean isRefreshOrMore, int pageNo ) {
        String url = ApiConfig.getOpenRecordUrl()+"/"+lock.getLock_uid();
        Map<String,String> map=new HashMap<>();
        map.put("page", pageNo+"");
        map.put("size", PAGE_SIZE+"");
        ZghlMClient.getInstance().okGoGET(map, url, new ZghlStateListener() {
            @Override
            public void onError(int state, String message) {
                LogUtil.e("onFail");
                // On a first-load failure the empty view is shown and the refresh and load-more
                // indicators are not finished here.
                if (first) {
                    showEmptyView();
                } else {
                    showToast(getStringByID(R.string.load_more_fail));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onSuccess(int state, String message) {
                OpenDoorRecordBean modelItemBean = (OpenDoorRecordBean) NetDataFormat.getDataByT(OpenDoorRecordBean.class, message);
                // Advanced on every successful reply, even an empty page, so the next load-more
                // asks for the following page.
                currentPage++;
                if (isRefreshOrMore) {
                    // The list is cleared before the reply is checked, so a refresh that returns
                    // no data leaves the list empty.
                    records.clear();
                }

                if (modelItemBean==null||modelItemBean.getData() == null||modelItemBean.getData().size() <= 0) {
                    if (first) {
                        showEmptyView();
                    }
                } else {
                    // lastPage is updated only from pages that carry data; an empty reply keeps
                    // the previous value.
                    lastPage=modelItemBean.getLast_page();
                    hideEmptyView();
                    records.addAll(modelItemBean.getData());
                }
                // Both indicators are finished regardless of which one started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }
        });
    }
    private void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_opendoorrecord);
        setTitleText(getString(R.string.lockopendoor_record));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Back finishes the activity; false is returned for every key.
        return false;
    }
}
