/*
 * Lists door-open records page by page, 30 to a page, grouped under day headers and narrowed by
 * one of three filters chosen in a popup. initData loads the filters from FilterUtils and wires
 * pull-to-refresh (page 1, replace) and load-more (next page, append). It then builds the adapter
 * over the shared records list and loads page 1. loadRecords sends the current filter type, merges
 * the result into records, marks the first record of each day as head and notifies the adapter.
 * Choosing a filter reloads from page 1, and tapping a thumbnail opens PhotoActivity with the
 * full-size image.
 */
package com.fenlanor.openui.ui.services;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.beans.DoorRecordInfo;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.ui.main.PhotoActivity;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.FilterUtils;
import com.fenlanor.openui.utils.GlideImageLoader;
import com.fenlanor.openui.views.ZGHLHeader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 开门记录
 */
public class DoorRecordActivity extends BaseActivity implements View.OnClickListener {

    private TextView emptyText;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CommonAdapter<DoorRecordInfo.DataBean> recordAdapter;
    /**
     * The adapter holds this same list, so it is cleared and appended in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    private List<DoorRecordInfo.DataBean> records;
    /**
     * Page last asked for. Load-more increments it before the request, and a failed load-more
     * steps it back.
     */
    private int pageIndex = 1; // 页码
    private int lastPage = 1; // 最后一页
    private String lastDay = ""; // 给item标记的临时变量，标记item为head
    private ImageView backButton; // 返回按钮
    private TextView titleText; // 标题
    private TextView rightText; // 右侧文字

    private List<FilterUtils.FilterItem> filters = new ArrayList<>(); // 筛选条件列表
    private View rootView; // 根布局
    private int selectedFilter = 0; // 当前选中的筛选项位置
    /**
     * Null whenever the popup is not showing. togglePopup, the popup touch handler and
     * selectFilter all set it to null after dismissing, so the next toggle builds a new popup.
     */
    private PopupWindow popupWindow; // 筛选窗口
    private RelativeLayout popupRoot; // 筛选窗口布局根
    private int popupWidth = 0; // 窗口宽度
    private TextView popupItem1; // 筛选条目1-显示文字
    private TextView popupItem2; // 筛选条目2-显示文字
    private TextView popupItem3; // 筛选条目3-显示文字
    private ImageView popupIcon1; // 筛选条目1-图标
    private ImageView popupIcon2; // 筛选条目2-图标
    private ImageView popupIcon3; // 筛选条目3-图标


    /**
     * 时间戳转当前时间，显示日(dd)
     *
     * @param timestamp 时间戳
     */
    public static String formatDay(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("dd");
        return format.format(date);
    }

    /**
     * 时间戳转当前时间，显示时:分
     *
     * @param timestamp 时间戳
     */
    public static String formatHour(long timestamp) {
        // 24-hour hour and minute, for example "14:05".
        Date date = new Date(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }


    /**
     * 显示或隐藏筛选窗口
     */
    private void togglePopup() {
        // popupWindow doubles as the shown flag: when it is non-null the popup is showing, so this
        // tap dismisses it.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            createPopup();
            // The popup fills the screen in both directions and is placed at offset 0,0.
            popupWindow.showAtLocation(rightText, Gravity.NO_GRAVITY, 0, 0);
        }

    }

    /**
     * 加载数据
     *
     * @param page    页码
     * @param limit   每页数量
     * @param refresh 是否刷新(重置数据)
     */
    private void loadRecords(int page, int limit, boolean refresh) {
        // The filter type is read from selectedFilter rather than passed in, so callers set that
        // field before loading. Every call site asks for 30 rows.
        ZghlMClient.getInstance().getOpenDoorRecord(page, limit, filters.get(selectedFilter).type, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                // A failed refresh shows the empty message. A failed load-more keeps the rows
                // already listed, and the page is asked for again on the next load-more.
                LoadingDialog.dismissInstance();
                if (refresh) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_record);
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                } else {
                    pageIndex--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();


            }

            @Override
            public void onSuccess(int code, String msg) {
                DoorRecordInfo doorRecordInfo = NetDataFormat.getDataByT(DoorRecordInfo.class, msg);
                // An empty refresh (another filter with no opens) clears the list. On load-more,
                // the rows already shown stay.
                if (doorRecordInfo.getData() != null && !doorRecordInfo.getData().isEmpty()) {
                    if (refresh) {
                        records.clear(); // 清空数据
                        records.addAll(doorRecordInfo.getData()); // 重新添加数据

                    } else {
                        records.addAll(doorRecordInfo.getData()); // 追加数据
                    }
                    // 遍历数据，设置head
                    if (records != null && !records.isEmpty()) {
                        lastDay = ""; // 数据变动，清除lastDay-首个item一定会被标记为head
                        // created_at is in seconds, so it is multiplied by 1000 into milliseconds.
                        // Records on days 12, 12 and 11 get head at positions 0 and 2. Flags are
                        // only ever set to true here, and the whole list is rescanned after each
                        // page.
                        for (int i = 0; i < records.size(); i++) {
                            String dayTemp = formatDay(records.get(i).getCreated_at() * 1000L);
                            LogUtil.d("dayTemp: " + dayTemp + "  day: " + lastDay + "  position: " + i);
                            if (!TextUtils.equals(dayTemp, lastDay)) {
                                records.get(i).setHead(true);
                            }
                            lastDay = dayTemp;
                        }
                    }

                    /*====分页参数====*/
                    lastPage = doorRecordInfo.getLast_page();
                    recordAdapter.notifyDataSetChanged();
                    // 刷新状态
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // Hidden on any non-empty page, including a load-more that follows an empty
                    // refresh.
                    emptyText.setVisibility(View.GONE);
                } else {
                    // An empty load-more page leaves pageIndex advanced, so the next load-more
                    // asks for the page after it.
                    if (refresh) {
                        records.clear();
                        recordAdapter.notifyDataSetChanged();
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.no_record);
                        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wujil_icon, 0, 0);
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                LoadingDialog.dismissInstance();

            }
        });
    }


    /**
     * 创建筛选界面
     */
    private void createPopup() {
        // Each call inflates a new layout and replaces the popup and all its view fields. The last
        // argument makes the popup focusable.
        popupRoot = (RelativeLayout) getLayoutInflater().inflate(R.layout.popu_view, null, false);
        popupWindow = new PopupWindow(popupRoot, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch that reaches the popup's root dismisses it and clears popupWindow;
                // returning false leaves the event unconsumed.
                if (popupRoot != null && popupRoot.isShown()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        // popup元素
        popupItem1 = popupRoot.findViewById(R.id.popu_view1);
        popupItem2 = popupRoot.findViewById(R.id.popu_view2);
        popupItem3 = popupRoot.findViewById(R.id.popu_view3); // 筛选条目3
        popupIcon1 = popupRoot.findViewById(R.id.popu_view1_img); // 筛选条目1-图标
        popupIcon2 = popupRoot.findViewById(R.id.popu_view2_img);
        popupIcon3 = popupRoot.findViewById(R.id.popu_view3_img);
        // Labels are set only when FilterUtils gave exactly three filters; otherwise the layout's
        // own texts stay.
        if (filters.size() == 3) {
            popupItem1.setText(filters.get(0).name);
            popupItem2.setText(filters.get(1).name);
            popupItem3.setText(filters.get(2).name);
        }
        // Called with needLoad false only to mark the current filter's icon. It depends on the
        // icon fields assigned just above.
        selectFilter(selectedFilter, false);
        popupItem1.setOnClickListener(this);
        popupItem2.setOnClickListener(this);
        popupItem3.setOnClickListener(this);

    }


    /**
     * 选择筛选选项
     *
     * @param type 筛选类型
     */
    private void selectFilter(int type, boolean needLoad) {
        // needLoad true restarts the list for the new filter: the bar label changes, paging
        // returns to page 1, the dialog shows and the popup closes.
        if (needLoad) {
            if (filters.size() == 3) {
                rightText.setText(filters.get(type).name);
            }
            lastDay = "";
            pageIndex = 1;
            LoadingDialog.show(this);
            loadRecords(1, 30, true);
            // The popup is closed only if it is still on screen.
            if (popupRoot != null && popupRoot.isShown()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
        // Shows the tick icon of the chosen row only; a type outside 0–2 leaves the icons as they
        // were. The icon fields must already be set by createPopup.
        switch (type) {
            case 0:
                popupIcon1.setVisibility(View.VISIBLE);
                popupIcon2.setVisibility(View.GONE);
                popupIcon3.setVisibility(View.GONE);
                break;
            case 1:
                popupIcon1.setVisibility(View.GONE);
                popupIcon2.setVisibility(View.VISIBLE);
                popupIcon3.setVisibility(View.GONE);
                break;
            case 2:
                popupIcon1.setVisibility(View.GONE);
                popupIcon2.setVisibility(View.GONE);
                popupIcon3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * 打开图片查看界面
     *
     * @param url 大图url
     */
    private void openPhoto(String url) {
        // A record with no original image URL opens nothing.
        if (url != null) {
            Intent intent = new Intent(this, PhotoActivity.class);
            intent.putExtra("imgUrl", url);
            startActivity(intent);
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_door_record);
    }

    @Override
    public void initData() {
        // 筛选窗口数据
        filters.addAll(FilterUtils.getFilters());
        // Same three-filter check as in createPopup. The first filter is the default, matching
        // selectedFilter 0.
        if (filters.size() == 3) {
            rightText.setText(filters.get(0).name);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 页码重置
                lastDay = "";
                pageIndex = 1;
                loadRecords(1, 30, true);
            }
        });
        // 加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageIndex++;
                loadRecords(pageIndex, 30, false);
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setHeaderHeight(60f);
        records = new ArrayList<>();
        // The cast holds because records was just created as an ArrayList; the adapter keeps this
        // list and reads its rows from it.
        recordAdapter = new CommonAdapter<DoorRecordInfo.DataBean>(this, R.layout.item_door_record, (ArrayList<DoorRecordInfo.DataBean>) records) {
            @Override
            protected void convert(ViewHolder holder, DoorRecordInfo.DataBean o, int position) {
                // Only head rows show the date header, formatted by formatTime. The explicit false
                // is needed because a recycled row may have shown a head record before.
                if (!o.isHead()) {
                    holder.setVisible(R.id.text_time, false);
                } else {
                    holder.setVisible(R.id.text_time, true);
                    holder.setText(R.id.text_time, formatTime(o.getCreated_at() * 1000L));
                }
                String time = formatHour(o.getCreated_at() * 1000L);
                LogUtil.e("hourFromTime: " + time + "  getCreated_at: " + o.getCreated_at() * 1000L);
                // Row text is the hour and minute followed by the capture type text, for example
                // "14:05 " plus the server's label.
                holder.setText(R.id.text_msg, time + " " + o.getCapture_type_txt());
                holder.setVisible(R.id.text_not_open, false);
                holder.setText(R.id.text_door, getStringByID(R.string.ser_open) + o.getGate_name());
                if (!TextUtils.isEmpty(o.getSmall_thumb())) {
                    ImageView imageView = (ImageView) holder.getView(R.id.img_photo);
                    GlideImageLoader.loadImage(o.getSmall_thumb(), imageView);
                    holder.setOnClickListener(R.id.img_photo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPhoto(o.getOrigin_thumb());
                        }
                    });
                } else {
                    // A recycled row must not keep the photo or the tap of the record it showed before.
                    Glide.with(DoorRecordActivity.this).clear((ImageView) holder.getView(R.id.img_photo));
                    holder.setOnClickListener(R.id.img_photo, null);
                }

            }
        };
        recyclerView.setAdapter(recordAdapter);
        LoadingDialog.show(this);
        // The first load shows the loading dialog; onSuccess or onError dismisses it.
        loadRecords(1, 30, true);
    }

    @Override
    public void initView() {
        emptyText = findViewById(R.id.text_empty);
        recyclerView = findViewById(R.id.recy_door_record);
        rootView = findViewById(R.id.door_record_root_view);
        refreshLayout = findViewById(R.id.refresh);
        // 标题栏
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this); // 返回
        titleText = findViewById(R.id.text_title); // 标题
        titleText.setText(getStringByID(R.string.ver_open_record));
        rightText = findViewById(R.id.text_bar_right);
        rightText.setOnClickListener(this); // 筛选按钮


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back) { // 返回键
            finish();
        } else if (id == R.id.text_bar_right) { // title右侧按钮
            // popupWidth is computed once, on the first tap of the filter button, as 70 dp
            // converted to pixels.
            if (popupWidth == 0) {
                popupWidth = DensityUtil.dp2px(this, 70);
            }
            togglePopup();
        } else if (id == R.id.popu_view1) {
            // selectedFilter is set before selectFilter because loadRecords reads this field to
            // pick the filter type.
            selectedFilter = 0;
            selectFilter(0, true);
        } else if (id == R.id.popu_view2) {
            selectedFilter = 1;
            selectFilter(1, true);
        } else if (id == R.id.popu_view3) {
            selectedFilter = 2;
            selectFilter(2, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * 时间解析
     * 三天前：time_type1格式
     * 三天内：今天/昨天，其余按time_type1格式
     *
     * @param timestamp 时间戳
     */
    public String formatTime(long timestamp) {
        String time;//时间
        // Records more than three days old are formatted with the time_type1 pattern. Newer ones
        // compare only days of the month: with now on the 15th, a record on the 14th gives 1 and
        // shows "yesterday", while the 13th gives 2 and uses the pattern. With now on the 1st and
        // a record on the 31st, the difference is -30, so the pattern is used there too.
        if (System.currentTimeMillis() - timestamp > 3 * 24 * 60 * 60 * 1000L) {// 三天前
            Date date = new Date(timestamp);
            SimpleDateFormat format = new SimpleDateFormat(getStringByID(R.string.time_type1));
            time = format.format(date);
        } else {  // 三天内
            String day = formatDay(timestamp); // 数据的日期
            String nowDay = formatDay(System.currentTimeMillis());
            int days = Integer.parseInt(day);
            int nowDays = Integer.parseInt(nowDay);
            switch (nowDays - days) {
                case 0: // 今天
                    time = getStringByID(R.string.today);
                    break;
                case 1: // 昨天
                    time = getStringByID(R.string.yesterday);
                    break;
                default:
                    Date date = new Date(timestamp);
                    SimpleDateFormat format = new SimpleDateFormat(getStringByID(R.string.time_type1));
                    time = format.format(date);
                    break;
            }


        }
        return time;
    }


}
