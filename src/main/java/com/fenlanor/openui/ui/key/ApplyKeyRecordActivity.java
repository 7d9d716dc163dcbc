/*
 * Shows the user's key applications as a paged list with pull-to-refresh and load-more. initView
 * wires up the refresh layout, then initData builds the adapter over the shared records list and
 * fetches page 1 behind the loading dialog. Every fetch goes through loadRecords, whose callback
 * updates records, nextPage and pageCount; the load-more listener compares those two counters to
 * decide whether to request another page. Each row shows the status with an icon, the creation
 * time, the project, building and room, the applicant with their identity text, a remark, and a
 * button that moves to the contact-property screen.
 */
package com.fenlanor.openui.ui.key;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.RecordInfo;
import com.fenlanor.openui.beans.RecordItemInfo;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.ui.services.ContactPropertyActivity;
import com.fenlanor.openui.views.RecordItemDecoration;
import com.fenlanor.openui.views.ZGHLHeader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 钥匙申请记录
 */
public class ApplyKeyRecordActivity extends BaseTitleActivity {

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mine_apply_key_record);
        setTitleText(getString(R.string.apply_key_record));
    }

    private TextView emptyView;

    private RecyclerView recordList;
    private SmartRefreshLayout refreshLayout;
    private List<RecordItemInfo> records;
    private CommonAdapter<RecordItemInfo> adapter;

    /**
     * pageCount and nextPage change only on a successful load; load-more requests nextPage only
     * while pageCount is greater than it.
     */
    private int pageCount = 1;
    private int nextPage = 1;
    private static final int PAGE_SIZE = 10;

    @Override
    public void initData() {
        // The adapter is built over this same list, so loadRecords edits it in place and then
        // calls notifyDataSetChanged.
        records = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Uses recordList, which initView must already have assigned.
        recordList.setLayoutManager(linearLayoutManager);
        recordList.addItemDecoration(new RecordItemDecoration());
        adapter = new CommonAdapter<RecordItemInfo>(this, R.layout.item_record, records) {
            @Override
            protected void convert(ViewHolder holder, RecordItemInfo recordInfo, int position) {
                TextView status = holder.getView(R.id.record_item_status);
                TextView unPass = holder.getView(R.id.record_item_unpass);
                String record_status = recordInfo.getRecord_status();
                // 1 = 认证中, 2 = 已认证, 3 = 认证未通过
                if ("1".equals(record_status)) {
                    unPass.setVisibility(View.GONE);
                    status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_wait_icon, 0, 0, 0);
                } else if ("2".equals(record_status)) {
                    unPass.setVisibility(View.GONE);
                    status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_tongguo_icon, 0, 0, 0);
                } else if ("3".equals(record_status)) {
                    status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_weitongguo_icon, 0, 0, 0);
                    // For a rejected application the reason line is shown, prefixed with an
                    // asterisk, only when the audit remark is not empty.
                    if (!TextUtils.isEmpty(recordInfo.getAudit_remark())) {
                        unPass.setVisibility(View.VISIBLE);
                        unPass.setText("*" + recordInfo.getAudit_remark());
                    } else {
                        unPass.setVisibility(View.GONE);
                    }
                }
                status.setText(recordInfo.getRecord_status_txt());

                long createdAt = recordInfo.getCreated_at();
                // created_at is treated as seconds: appending "000" to its decimal text turns it
                // into milliseconds, so 1 becomes "1000", which formatTime reads as 1000 ms.
                holder.setText(R.id.record_item_time, formatTime(createdAt + "000"));

                String room = recordInfo.getProject();
                room = room + " " + recordInfo.getBuilding() + " " + recordInfo.getRoom();
                holder.setText(R.id.record_item_room_number, room);

                String type = recordInfo.getRecord_identity_txt();
                String name = recordInfo.getUser_realname() + "[" + type + "]";
                holder.setText(R.id.record_item_name_and_type, name);

                String remark = recordInfo.getRecord_remark();
                // A null or empty remark is replaced with the note_empty string.
                remark = TextUtils.isEmpty(remark) ? getString(R.string.note_empty) : remark;
                holder.setText(R.id.record_item_remarks, remark);

                holder.setOnClickListener(R.id.bt_contact_property, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the contact-property screen and closes this list, so going back
                        // from there does not return to it.
                        startAct(ContactPropertyActivity.class);
                        finish();
                    }
                });
            }
        };
        recordList.setAdapter(adapter);
        // The first load shows the loading dialog and replaces the list with page 1.
        loadRecords(true, true, 1);
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refresh);
        recordList = findViewById(R.id.apply_key_record_xrecy);
        emptyView = findViewById(R.id.text_empty);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads page 1 without the dialog, so a failure shows a toast
                // instead of the empty view.
                loadRecords(false, true, 1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Example: a full first page of 10 rows sets nextPage to 2 and pageCount to 3, so
                // this requests page 2. If that page returns 4 rows, nextPage becomes 3 and
                // pageCount stays 3, and the next pull takes the else branch.
                if (pageCount > nextPage) {
                    loadRecords(false, false, nextPage);
                } else {
                    // Ends the load-more animation after a 1000 ms delay and marks that no more
                    // data exists.
                    refreshLayout.finishLoadMore(1000, true, true);//传入false表示加载失败
                }
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60);
    }

    /**
     * With showLoading, a failure shows the empty view. Without it, a failure shows a toast and
     * stops the refresh and load-more indicators. With isRefresh, the list is cleared before the new page is
     * added.
     */
    public void loadRecords(boolean showLoading, boolean isRefresh, int page) {
        if (showLoading) LoadingDialog.showWithMessage(this, "");

        ZghlMClient.getInstance().applyKeysRecord(page, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                if (showLoading) {
                    LoadingDialog.dismissInstance();
                    showEmptyView();
                } else {
                    showToast(getStringByID(R.string.load_more_fail));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(int code, String data) {
                RecordInfo recordInfo = NetDataFormat.getDataByT(RecordInfo.class, data);
                // The next page follows the one just loaded, so a refresh starts paging again.
                nextPage = page + 1;
                if (showLoading) LoadingDialog.dismissInstance();
                // The list is cleared only after a successful response, so a failed refresh keeps
                // the rows already shown.
                if (isRefresh) records.clear();
                // A missing or empty page still advances nextPage but leaves pageCount unchanged;
                // the empty view appears only for loads started with the dialog.
                if (recordInfo == null || recordInfo.getData() == null || recordInfo.getData().isEmpty()) {
                    if (showLoading) showEmptyView();
                } else {
                    records.addAll(recordInfo.getData());
                    // A full page means another page may follow.
                    pageCount = recordInfo.getData().size() >= PAGE_SIZE ? nextPage + 1 : nextPage;
                }
                // Both indicators are stopped whichever gesture started the load, and
                // notifyDataSetChanged redraws the whole list from records.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Makes the text view visible with the no_record message and an icon drawn above the text.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(getStringByID(R.string.no_record));
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
    }

    private String formatTime(String time) {
        // The pattern starts with a space, so every returned time begins with one; each call
        // builds a new formatter that uses the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd HH:mm");
        // The string is parsed to a long and taken as milliseconds since the epoch; non-numeric
        // text throws NumberFormatException.
        return sdf.format(new Long(time));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly, and returning false for every key reports the event as
        // not consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }
}
