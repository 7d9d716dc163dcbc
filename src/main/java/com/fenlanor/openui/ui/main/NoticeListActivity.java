/*
 * Lists the user's notices page by page through ZghlMClient.getNoticeList: pull-to-refresh reloads
 * page 1 and pull-up appends the next page to the same list. pageNumber is shared state; the
 * refresh listeners set it before calling loadNotices, which reads it and rolls it back when a
 * load-more fails. Each row can be swiped to reveal a delete action, whose success reloads from
 * page 1, or tapped to open NoticeActivity and mark the row read, posting a read event when it was
 * unread.
 */
package com.fenlanor.openui.ui.main;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.NoticeItem;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.views.ZGHLHeader;
import com.fenlanor.openui.views.swipe.SwipeItemLayout;
import com.fenlanor.openui.views.swipe.SwipeMenuRecyclerView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NoticeListActivity extends BaseTitleActivity {

    private SmartRefreshLayout refreshLayout;
    private TextView emptyText;
    private SwipeMenuRecyclerView noticeRecycler;
    private CommonAdapter<NoticeItem> noticeAdapter;
    /**
     * Owned by this activity and given to the adapter; loadNotices clears or extends it and then
     * notifies the adapter.
     */
    private List<NoticeItem> noticeList = new ArrayList<NoticeItem>();
    /**
     * One-based number of the page most recently requested.
     */
    private int pageNumber = 1;


    /**
     * Builds a new SimpleDateFormat on each call, so the static helpers share no formatter; output
     * uses the device's default time zone.
     */
    public static String formatDay(long time) {
        Date date = new Date(time);
        return new SimpleDateFormat("dd").format(date);
    }

    public static String formatHourMinute(long time) {
        Date date = new Date(time);
        return new SimpleDateFormat("HH:mm").format(date);
    }

    private void loadNotices(boolean isNew) {
        // isNew chooses replace or append: true clears the list before adding the result, false
        // adds the result after the existing rows.
        ZghlMClient.getInstance().getNoticeList(pageNumber, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                LoadingDialog.dismissInstance();
                // A failed first page shows the empty view; a failed load-more undoes the
                // increment made in onLoadMore, so the next pull asks for the same page again. For
                // example, if page 3 fails, pageNumber drops back to 2 and the next pull requests
                // page 3.
                if (isNew) {
                    showEmptyView();
                } else {
                    pageNumber = pageNumber - 1;
                }
                // Both finish calls are made whichever gesture started the load, so neither
                // indicator is left spinning.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(int code, String data) {
                // A null or empty result adds nothing; after the clearing done for isNew, an empty
                // refresh therefore ends in the empty view.
                List<NoticeItem> tempData = NetDataFormat.getDataByTArray(data, NoticeItem.class);
                if (isNew) {
                    noticeList.clear();
                }

                if (tempData != null && !tempData.isEmpty()) {
                    noticeList.addAll(tempData);
                }
                noticeAdapter.notifyDataSetChanged();

                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                LoadingDialog.dismissInstance();
                if (noticeList.isEmpty()) {
                    showEmptyView();
                } else {
                    emptyText.setVisibility(View.GONE);
                    // Load more is switched back on here because showEmptyView switches it off.
                    refreshLayout.setEnableLoadMore(true);
                }

            }
        });
    }

    private void postReadEvent(String noticeUid) {
        EventBus.getDefault().post(new EventBusBean<String>(0, 10010, noticeUid));
    }

    /**
     * Returns today or yesterday followed by HH:mm for the two most recent calendar days, and the
     * time_type1 pattern otherwise. Yesterday is found by formatting now minus 24 hours, so at
     * 00:30 a notice from 23:50 of the previous day is shown as yesterday 23:50.
     */
    public String formatTime(long time) {
        // 按完整日期比较，避免跨月时仅比较日号出错
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        long now = System.currentTimeMillis();
        String per1 = dayFormat.format(new Date(time));
        String per2 = dayFormat.format(new Date(now));
        String per3 = dayFormat.format(new Date(now - 24L * 60 * 60 * 1000));
        String etime = "";
        if (per1.equals(per2)) {
            etime += getStringByID(R.string.today) + " " + formatHourMinute(time);
        } else if (per1.equals(per3)) {
            etime += getStringByID(R.string.yesterday) + " " + formatHourMinute(time);
        } else {
            Date date = new Date(time);
            // time_type1 is a string resource used directly as the date pattern, so its text must
            // be a valid SimpleDateFormat pattern or the constructor throws.
            etime += new SimpleDateFormat(getStringByID(R.string.time_type1)).format(date);
        }
        return etime;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_notice_list);
        setTitleText(getStringByID(R.string.notice_announcement));
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refresh);
        emptyText = findViewById(R.id.text_empty);
        noticeRecycler = findViewById(R.id.recy_notice);
        noticeRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNumber = 1;
                loadNotices(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNumber = pageNumber + 1;
                loadNotices(false);
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60f);
        noticeAdapter = new CommonAdapter<NoticeItem>(this, R.layout.item_notice_announcement, noticeList) {
            @Override
            protected void convert(final ViewHolder holder, final NoticeItem item, int position) {
                holder.setText(R.id.tv_notice_title, item.getNotice_title());
                // created_at is multiplied by 1000 to turn seconds into the milliseconds Date
                // expects; the L suffix forces long arithmetic, so 1,700,000,000 becomes
                // 1,700,000,000,000 instead of wrapping as an int product would.
                holder.setText(R.id.tv_notice_time, formatTime(item.getCreated_at() * 1000L));
                holder.setText(R.id.tv_notice_from, formatSource(item.getNotice_source(), item.getProject_name()));
                holder.setText(R.id.tv_notice_msg, item.getNotice_body());
                // Status 0 shows the unread dot; any other value hides it.
                if (item.getStatus() == 0) {
                    holder.setVisible(R.id.img_dot, true);
                } else {
                    holder.setVisible(R.id.img_dot, false);
                }
                final SwipeItemLayout swipeItemLayout = holder.getView(R.id.delete_swipe);
                // Rows are recycled, so each bind first closes any swipe menu a previous item left
                // open.
                swipeItemLayout.close();
                // During a swipe the time is swapped for tv_notice_msg_right; closing the swipe
                // restores the time.
                swipeItemLayout.addSwipeListener(new SwipeItemLayout.SwipeListener() {
                    @Override
                    public void onSwipeOpen(SwipeItemLayout swipeItemLayout) {

                    }

                    @Override
                    public void onSwipeClose(SwipeItemLayout swipeItemLayout) {
                        holder.setVisible(R.id.tv_notice_time, true);
                        holder.setVisible(R.id.tv_notice_msg_right, false);
                    }

                    @Override
                    public void onSwipeStartMove(SwipeItemLayout swipeItemLayout) {
                        holder.setVisible(R.id.tv_notice_time, false);
                        holder.setVisible(R.id.tv_notice_msg_right, true);
                    }
                });
                holder.setOnClickListener(R.id.text_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteNotice(item.getUid());
                    }
                });
                holder.setOnClickListener(R.id.delete_swipe, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After opening, the item's status is set to 1 and its dot hidden, so the
                        // row shows as read at once and stays read when rebound, without waiting
                        // for a reload.
                        openNoticeDetail(item.getUid(), item.getNotice_source(), item.getStatus());
                        item.setStatus(1);
                        holder.setVisible(R.id.img_dot, false);
                    }
                });
            }
        };
        noticeRecycler.setAdapter(noticeAdapter);
        // The loading dialog is shown only for this first load; both loadNotices callbacks dismiss
        // it.
        LoadingDialog.show(this);
        loadNotices(true);

    }

    /**
     * Also disables load more, so an empty list cannot go on to request further pages.
     */
    private void showEmptyView() {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getStringByID(R.string.no_announcement));
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
        refreshLayout.setEnableLoadMore(false);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Posts the read event only for an unread notice, then passes the notice source as the title
     * extra that NoticeActivity displays, along with the uid and status.
     */
    private void openNoticeDetail(String uid, String title, int status) {
        if (status == 0) {
            postReadEvent(uid);
        }
        Intent activity = new Intent(this, NoticeActivity.class);
        activity.putExtra("notice_uid", uid);
        activity.putExtra("title", title);
        activity.putExtra("status", status);
        startActivity(activity);
    }

    private void deleteNotice(String uid) {
        LoadingDialog.show(this);
        ZghlMClient.getInstance().deleteNotice(uid, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                LoadingDialog.dismissInstance();
                showToast(msg);
            }

            @Override
            public void onSuccess(int code, String data) {
                // Reloads from page 1 so the list matches the server after the removal, instead of
                // removing the row locally.
                pageNumber = 1;
                loadNotices(true);
                showToast(getStringByID(R.string.deletesucc));
                LoadingDialog.dismissInstance();

            }
        });
    }

    private String formatSource(String source, String projectName) {
        // For example, source A and project B give "A 【B】"; a null argument is printed as null.
        return String.format("%1$s 【%2$s】", source, projectName);
    }

}
