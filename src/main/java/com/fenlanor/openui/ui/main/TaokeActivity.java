/*
 * Shows a shared list of product-promotion records fetched through OpenApiClient. The signed-in
 * user can publish records, refresh a record's timestamp, delete their own records, and open any
 * record's order link. Every server change ends either in a full refetch through getTaoke or, for
 * deletes, in a local removal. Both paths rebuild the displayed list on the UI thread and recount
 * the user's own records into publishedCount. publishedCount gates publishing against a quota
 * picked from a stored expiry timestamp. Ownership is always decided by comparing a record's
 * openId with the phone number loaded in initData.
 */
package com.fenlanor.openui.ui.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.AppUUID;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.ZghlUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.adapter.HighlightArrayAdapter;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.beans.TaokeBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.TaokeShareDialog;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.utils.SpUtil;
import com.fenlanor.openui.wxapi.OpenApiClient;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TaokeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = TaokeActivity.class.getSimpleName();
    private EditText positionInput,searchInput;
    private Button adButton;
    private Spinner spinner;
    private HighlightArrayAdapter spinnerAdapter;
    private ImageView closeImage,searchImage;
    private TextView emptyText,countText,countStateText,addText;
    private RecyclerView recyclerView;
    /**
     * Rows currently shown by the adapter; the adapter holds this exact list instance, so it is
     * cleared and refilled in place rather than replaced.
     */
    private final List<TaokeBean> taokeBeans = new ArrayList<>();
    /**
     * Full result of the last fetch; filtering and own-record counting read from here, so a search
     * never changes the quota count.
     */
    private final List<TaokeBean> allTaokeBeans = new ArrayList<>();
    private CommonAdapter<TaokeBean> adapter;
    /**
     * userPhone doubles as the owner key: it is written as openId on publish and compared with
     * openId to mark rows as the user's own.
     */
    private String projectUid,buildingUid,roomUid,userPhone;
    /**
     * Only updateCountView writes this, from allTaokeBeans, so canPublish sees the count from the
     * last fetch or delete.
     */
    private int publishedCount = 0; // 已发布数量
    private TaokeShareDialog publishDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void initView() {

    }

    /**
     * Only an 11-character value is masked; anything else, including null or empty, is returned
     * unchanged. Example: "12345678901" becomes "123****8901".
     */
    private String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Builds the adapter once over taokeBeans and reattaches it; filterList nulls the adapter
     * first when it wants a fresh one.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        //3：根据LayoutManager来指定RecyclerView的显示效果
        recyclerView.setLayoutManager(new GridLayoutManager(this,1));
        recyclerView.setHasFixedSize(true); // item大小不会改变
        recyclerView.setNestedScrollingEnabled(false); // 禁用嵌套滚动，提高性能
        //4：设置Adapter到RecyclerView中
        if (adapter == null) {
            // Binding marks the user's own rows with a gray background, a "我" label and the
            // delete/update icons; other rows show the masked owner phone and hide those icons.
            adapter = new CommonAdapter<TaokeBean>(this, R.layout.item_taoke,taokeBeans) {
                @Override
                protected void convert(ViewHolder holder, final TaokeBean bean, final int position) {
                    // 解析并显示详细信息
                    holder.setText(R.id.tv_parsed_title, bean.getTitle());
                    holder.setText(R.id.tv_parsed_description, "推荐理由: " + bean.getDescription());
                    holder.setText(R.id.tv_parsed_price, "到手价: " + bean.getPrice() + "元");
                    holder.setText(R.id.tv_parsed_coupon, "优惠券: " + bean.getCouponAmount() + "元");
                    if (bean.getOpenId().equals(userPhone)){
                        holder.setBackgroundRes(R.id.layout_item,R.drawable.shape_rect_gray10);
                        holder.setText(R.id.text_user,"我");
                        holder.setVisible(R.id.img_close, true);
                        holder.setVisible(R.id.img_update, true);
                    }else {
                        holder.setBackgroundRes(R.id.layout_item,R.drawable.shape_rect_white10);
                        holder.setText(R.id.text_user,maskPhone(bean.getOpenId()));
                        holder.setVisible(R.id.img_close, false);
                        holder.setVisible(R.id.img_update, false);
                    }

                    // 设置关闭按钮点击事件
                    holder.setOnClickListener(R.id.img_close, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ownership is checked again on click, so even a visible icon cannot
                            // act on another user's record.
                            if (!bean.getOpenId().equals(userPhone)){
                                ToastUtil.show("只能删除自己的记录");
                                return;
                            }
                            // The record id is reread from taokeBeans at the bound position, and
                            // that same position is handed on to the delete flow.
                            TaokeBean bean = taokeBeans.get(position);
                            if (bean != null && !TextUtils.isEmpty(bean.getId())) {
                                confirmDelete(bean.getId(), position);
                            } else {
                                ToastUtil.show("无法获取数据ID");
                            }
                        }
                    });
                    // 设置更新按钮点击事件
                    holder.setOnClickListener(R.id.img_update, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!bean.getOpenId().equals(userPhone)){
                                ToastUtil.show("只能更新自己的记录");
                                return;
                            }
                            // Before updating, canUpdate enforces a one-hour gap measured from the
                            // record's stored "count" seconds.
                            TaokeBean bean = taokeBeans.get(position);
                            if (bean != null && !TextUtils.isEmpty(bean.getId())) {
                                // 检查更新频率
                                if (!canUpdate(bean)) {
                                    ToastUtil.show("更新过于频繁，请1小时后再试");
                                    return;
                                }

                                JSONObject updateData = new JSONObject();
                                // Only the "count" field is rewritten, with the current epoch
                                // seconds; this restarts the one-hour window that canUpdate
                                // checks.
                                updateData.put("count", (System.currentTimeMillis() / 1000));
                                updateRecord(bean.getId(),updateData,position);
                            } else {
                                ToastUtil.show("无法获取数据");
                            }
                        }
                    });


                    holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Rows without an order link ignore taps.
                            if (!TextUtils.isEmpty(bean.getOrderLink())) {
                                try {
                                    LogUtil.d(TAG,"info.getOrderLink: "+bean.getOrderLink());

                                    // The BROWSABLE category plus the cleared component and
                                    // selector make the link resolve purely by URI. Any failure,
                                    // such as no app handling it, becomes a toast.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getOrderLink()));
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtil.show("无法打开链接");
                                }
                            }

                        }
                    });
                }
            };

        }

        recyclerView.setAdapter(adapter);
        // A full rebind follows every refresh, because the list contents may have been wholly
        // replaced.
        adapter.notifyDataSetChanged();
    }

    /**
     * 确认删除
     */
    private void confirmDelete(String id, int position) {
        // Deletion only happens after the user confirms; cancel does nothing.
        new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("确定要删除这条淘宝客记录吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    deleteRecord(id, position);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showLimitDialog() {
        long wxAdvipExpires = (long)SpUtil.get("wx_advip_expires",0L);
        long now = System.currentTimeMillis(); // 当前时间戳（毫秒）

        String reason = "";
        // These thresholds mirror canPublish and must stay in step with it, or the message will
        // disagree with the real limit.
        if (wxAdvipExpires <= now) {
            // 情况1：时间戳已过期 → 仅可新增1个
            reason = "您未开通免广告服务或已过期，仅可发布1个淘宝客内容";
        } else if (wxAdvipExpires >= now + 365 * 24 * 60 * 60 * 1000L) {
            // 情况2：有效期超过一年 → 可新增最多5个
            reason = "您已开通免广告服务，有效期超1年，最多可发布5个淘宝客内容";
        } else {
            // 情况3：有效期在一年内 → 可新增最多2个
            reason = "您已开通免广告服务，有效期不足1年，最多可发布2个淘宝客内容";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发布数量已达上限");
        // The count shown is recomputed from allTaokeBeans rather than read from publishedCount.
        builder.setMessage(reason + "\n\n当前已发布数量：" + countOwnRecords() + "\n\n如需发布更多，请升级免广告服务");
        builder.setPositiveButton("去升级", (dialog, which) -> {
            // 引导去小程序升级
            openMiniProgram();
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Called after every fetch and delete so the counter view and the publish quota always use the
     * same number.
     */
    private void updateCountView(){
        int count = countOwnRecords();
        publishedCount = count;
        countText.setText(String.valueOf(count));
    }

    // 检查是否可以更新（基于时间控制）
    private boolean canUpdate(TaokeBean bean) {
        // Timestamps are epoch seconds, matching what addTaoke and the update click write to
        // "count".
        String updateTimeStr = String.valueOf(bean.getUpdatetime());

        // A value that renders as empty or "null" is treated as never updated, and the update is
        // allowed.
        if(updateTimeStr.isEmpty()||"null".equals(updateTimeStr)){
            LogUtil.d(TAG,"updatetime 为空，允许更新");
            return true;
        }
        try {
            long lastUpdateTime = (long)bean.getUpdatetime();
            long currentTime = System.currentTimeMillis()/1000;
            long timeDiff = currentTime - lastUpdateTime;
            long oneHourInMillis = 3600;  // 1小时 = 3600秒
            LogUtil.d(TAG, "上次更新时间: " + lastUpdateTime + ", 当前时间: " + currentTime + ", 时间差: " + timeDiff);
            // Example: a last update at 1,000,000 checked at 1,002,000 gives a diff of 2000, which
            // is under 3600, so the update is refused.
            if (timeDiff >= oneHourInMillis) {
                LogUtil.d(TAG, "是否可以更新: " + true);
                return true;
            } else {
                LogUtil.d(TAG, "是否可以更新: " + false);
                return false;
            }
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "解析更新时间失败: " + e.getMessage());
            return true; // 解析失败允许更新
        }
    }

    /**
     * On success the whole list is refetched rather than patched, so the new timestamp comes from
     * the server.
     */
    private void updateRecord(String id , JSONObject updateData,int position){
        OpenApiClient.getInstance().updateTaokeRecord("my_taoke", id, updateData, new ZghlStateListener() {

            @Override
            public void onError(int code, String msg) {
                runOnUiThread(() -> ToastUtil.show("更新失败: " + msg));
            }

            @Override
            public void onSuccess(int code, String data) {
                runOnUiThread(() -> {
                    getTaoke(null,null);
                    ToastUtil.show("更新成功");
                });
            }
        });
    }

    /**
     * openId and search are passed straight to the client; null for both asks for the unfiltered
     * list, and the counter click passes userPhone.
     */
    private void getTaoke(String openId, String search) {
        OpenApiClient.getInstance().getTaoke(new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                runOnUiThread(() -> {
                    ToastUtil.show("获取任务失败\n"+msg);
                    emptyText.setVisibility(View.VISIBLE);
                });
            }
            @Override
            public void onSuccess(int code, String data) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(data);
                    com.alibaba.fastjson.JSONArray tasksArray = jsonObject.getJSONArray("value");
                    // A missing or empty "value" array clears both lists and the count, so a stale
                    // quota does not survive an empty result.
                    if (tasksArray == null || tasksArray.isEmpty()) {
                        runOnUiThread(() -> {
                            taokeBeans.clear();
                            allTaokeBeans.clear();
                            emptyText.setVisibility(View.VISIBLE);
                            refreshList();
                            updateCountView();
                        });
                        return;
                    }
                    // 新建列表，在主线程中替换现有列表
                    final List<TaokeBean> newBeans = new ArrayList<>();

                    // 遍历每个任务对象
                    for (int j = 0; j < tasksArray.size(); j++) {
                        // Each element is parsed in its own try, so one malformed entry is logged
                        // and skipped without losing the rest.
                        try {
                            JSONObject taskObj = tasksArray.getJSONObject(j);
                            if (taskObj == null) {
                                continue;
                            }

                            // Entries with no id or no title are dropped after parsing, since
                            // delete, update and filtering depend on them.
                            TaokeBean taokeBean = new TaokeBean();

                            // 解析各个字段
                            taokeBean.setId(taskObj.getString("_id"));
                            taokeBean.setOpenId(taskObj.getString("openId"));
                            taokeBean.setTitle(taskObj.getString("prizeName"));
                            taokeBean.setDescription(taskObj.getString("tuijianliyou"));
                            taokeBean.setPrice(taskObj.getString("daoshoujia"));
                            taokeBean.setCouponAmount(taskObj.getString("quanmiane"));
                            taokeBean.setOrderLink(taskObj.getString("xiadanlianjie"));
                            taokeBean.setShareCode(taskObj.getString("fenxiangma"));
                            // The server field "count" is the last-update time in seconds that
                            // canUpdate compares against.
                            taokeBean.setUpdatetime(taskObj.getDouble("count"));

                            // 验证必要字段
                            if (TextUtils.isEmpty(taokeBean.getId()) || TextUtils.isEmpty(taokeBean.getTitle())) {
                                LogUtil.e(TAG, "跳过无效任务:缺少必要字段");
                                continue;
                            }

                            // 添加到列表
                            newBeans.add(taokeBean);

                        } catch (Exception e) {
                            LogUtil.e(TAG, "解析单个任务出错: " + e.getMessage());
                            continue; // 继续解析下一个任务
                        }
                    }

                    // The new list is built off to the side and swapped into both lists on the UI
                    // thread in one step, so the adapter never sees a half-filled list.
                    runOnUiThread(() -> {
                        taokeBeans.clear();
                        taokeBeans.addAll(newBeans);
                        allTaokeBeans.clear();
                        allTaokeBeans.addAll(newBeans);
                        emptyText.setVisibility(View.GONE);
                        refreshList();
                        updateCountView();
                    });
                } catch (Exception e) {
                    // Any failure parsing the whole response shows the empty view but leaves the
                    // current lists untouched.
                    LogUtil.e(TAG, "JSON解析失败: " + e.getMessage());
                    runOnUiThread(() -> {
                        ToastUtil.show("数据解析失败，请稍后再试");
                        emptyText.setVisibility(View.VISIBLE);
                    });
                }
            }
        }, openId, search);
    }

    private void addTaoke(TaokeBean bean){
        // The quota is checked against publishedCount from the last fetch; when it is reached, the
        // limit dialog replaces the request.
        if (!canPublish()){
            showLimitDialog();
            return;
        }
        LogUtil.d(TAG,"addTaoke => "+bean.toString());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("openId",userPhone);
        // The creation time is also seeded as "count", so a new record must wait an hour before
        // its first update.
        jsonObject.put("count", System.currentTimeMillis()/1000);
        jsonObject.put("prizeName",bean.getTitle());
        jsonObject.put("fenxiangma",bean.getShareCode());
        jsonObject.put("tuijianliyou",bean.getDescription());
        jsonObject.put("daoshoujia",bean.getPrice());
        jsonObject.put("quanmiane",bean.getCouponAmount());
        jsonObject.put("xiadanlianjie",bean.getOrderLink());
        jsonObject.put("project", projectUid);
        jsonObject.put("building", buildingUid);
        jsonObject.put("room", roomUid);
        // Device, app, OS and network details are sent with each record, along with the default
        // room's project, building and room ids.
        jsonObject.put("client_mobile", Build.BRAND + "_" + ZghlUtil.getModel());
        jsonObject.put("client_guid", AppUUID.getUUID());
        jsonObject.put("client_app_version", ZghlUtil.getAppVersionName());
        jsonObject.put("client_app_name", ZghlUtil.getAppName());
        jsonObject.put("client_os", Build.VERSION.RELEASE);
        jsonObject.put("net", DensityUtil.getNetworkType()); // 获取网络类型信息
        OpenApiClient.getInstance().addTaoke("prod", "my_taoke", jsonObject, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.d(TAG, "createDataRecord 失败：" + code + " " + msg);
                runOnUiThread(() -> ToastUtil.show("发布失败: " + msg));
            }
            @Override
            public void onSuccess(int code, String data) {
                LogUtil.d(TAG, "createDataRecord 成功：" + code + " " + data);
                runOnUiThread(()->{
                    showToast("添加成功");
                    // The refetch after a successful add refreshes publishedCount, so the next
                    // canPublish sees the new record.
                    getTaoke(null,null);
                });
            }
        });
    }

    // 检查是否可以发布（基于数量控制）
    private boolean canPublish() {
        long wxAdvipExpires = (long)SpUtil.get("wx_advip_expires",0L);
        long now = System.currentTimeMillis();

        int maxPublish = 1;
        // The expiry is in milliseconds. If it is at or before now the limit is 1, if it is at
        // least 365 days (31,536,000,000 ms) ahead the limit is 5, and otherwise 2. Example: an
        // expiry 200 days ahead allows 2.
        if (wxAdvipExpires <= now) { maxPublish = 1;}// 情况1：时间戳已过期 → 仅可新增1个
        else if (wxAdvipExpires >= now + 365*24*60*60*1000L) {maxPublish = 5;}// 情况2：有效期超过一年 → 可新增最多5个
        else {maxPublish = 2;}// 情况3：有效期在一年内 → 可新增最多2个

        // Strictly less than the limit, so with 2 published and a limit of 2 publishing is
        // refused.
        return publishedCount < maxPublish;
    }

    private void deleteRecord(String id, int position) {
        OpenApiClient.getInstance().deleteTaokeRecord("my_taoke", id, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                runOnUiThread(() -> ToastUtil.show("删除失败: " + msg));
            }

            @Override
            public void onSuccess(int code, String data) {
                runOnUiThread(() -> {
                    // The row is removed from the shown list, and that same object is removed from
                    // the full list, so both stay consistent without a refetch.
                    allTaokeBeans.remove(taokeBeans.remove(position));
                    adapter.notifyItemRemoved(position);
                    // The following rows are rebound so their captured positions shift down by
                    // one.
                    adapter.notifyItemRangeChanged(position, taokeBeans.size() - position);
                    updateCountView();
                    ToastUtil.show("删除成功");
                });
            }
        });
    }

    private int countOwnRecords() {
        int count = 0;
        for (TaokeBean bean : allTaokeBeans){
            // Null owner ids are skipped, so records with no openId never count toward the quota.
            if (bean.getOpenId() != null && bean.getOpenId().equals(userPhone)) {
                count++;
            }
        }
        return count;
    }

    private void openMiniProgram() {
        try {
            // The user's phone is appended as the my_phone query parameter of the mini-program
            // path.
            String phone = ZghlMClient.getInstance().getUserPhone();
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";  // 填小程序原始id
            req.path = "/pages/u_xiao_zhi_she_qu_mia/index"+"?my_phone="+phone;    //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        }catch (Exception e){
            LogUtil.d(TAG,"Exception："+e);
            ToastUtil.show("启动微信小程序失败："+e.getMessage());
        }
    }

    /**
     * An empty keyword restores every fetched record into the shown list.
     */
    private void filterList(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            taokeBeans.clear();
            taokeBeans.addAll(allTaokeBeans);
            refreshList();
            return;
        }

        List<TaokeBean> filteredList = new ArrayList<>();
        for (TaokeBean bean : allTaokeBeans) {
            // The match is a case-sensitive substring search on title, description, price or
            // coupon amount; the last three may be null and are then skipped.
            if (bean.getTitle().contains(keyword) ||
                    (bean.getDescription() != null && bean.getDescription().contains(keyword)) ||
                    (bean.getPrice() != null && bean.getPrice().contains(keyword)) ||
                    (bean.getCouponAmount() != null && bean.getCouponAmount().contains(keyword))) {
                filteredList.add(bean);
            }
        }

        // The filtered rows are only applied when an adapter exists; it is nulled so refreshList
        // builds a new one over the refilled list.
        if (adapter != null) {
            adapter = null;
            taokeBeans.clear();
            taokeBeans.addAll(filteredList);
            refreshList();
        }
    }

    @Override
    public void initData() {
        // The default room's ids and the user's phone are read once here and reused for publishing
        // and ownership checks.
        projectUid = ZghlMClient.getInstance().getDefRoomProjectUID();
        buildingUid = ZghlMClient.getInstance().getDefRoomBuildingUID();
        roomUid = ZghlMClient.getInstance().getDefRoomUid();
        userPhone = ZghlMClient.getInstance().getUserPhone();

        //初始化分享弹窗
        if (publishDialog == null) {
            publishDialog = new TaokeShareDialog(this);
        }
        // After the dialog publishes, it is dismissed whether or not addTaoke passed the quota
        // check.
        publishDialog.setCallback(new TaokeShareDialog.TaokeCallback() {
            @Override
            public void onPublish(TaokeBean taokeBean) {
                addTaoke(taokeBean);
                publishDialog.dismiss();
            }
        });

        // The first load is unfiltered.
        getTaoke(null,null);
    }

    @Override
    public void onClick(View v) {
        // Tapping the count loads only the user's own records. The state text and the add text
        // both open the publish dialog.
        if (v.getId()==R.id.img_close){
            finish();
        } else if (v.getId()==R.id.tv_count){
            getTaoke(userPhone,null);
        } else if (v.getId()==R.id.tv_countstate || v.getId()==R.id.tv_add){
            if (publishDialog != null) {
                publishDialog.showDialog();
            } else {
                showToast("初始化失败，请重试");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and their listeners attached before super.onCreate runs, so every field
        // is already set when the base class's own onCreate executes.
        setContentView(R.layout.activity_taoke);
        positionInput = findViewById(R.id.position_id);
        spinner = findViewById(R.id.id_spinner);
        closeImage = findViewById(R.id.img_close);
        emptyText = findViewById(R.id.empty_view);
        countText = findViewById(R.id.tv_count);
        countStateText = findViewById(R.id.tv_countstate);
        addText = findViewById(R.id.tv_add);
        searchInput = findViewById(R.id.et_search);
        searchImage = findViewById(R.id.iv_search);
        adButton = findViewById(R.id.show_ad_button);
        recyclerView = findViewById(R.id.third_service);

        countText.setOnClickListener(this);
        countStateText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        emptyText.setOnClickListener(this);
        adButton.setOnClickListener(this);
        addText.setOnClickListener(this);
        searchImage.setOnClickListener(v -> {
            String keyword = searchInput.getText().toString().trim();
            filterList(keyword);
        });

        spinnerAdapter = new HighlightArrayAdapter(
                this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.reward_video)
        );
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);

        // The searchImage lambda trims the keyword before filtering, so whitespace-only input
        // restores the full list.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {

    }

    @Override
    protected void onDestroy() {
        // Pending handler messages, the shared loading dialog and the publish dialog are all
        // released before the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        LoadingDialog.dismissInstance();

        // 释放分享弹窗资源
        if (publishDialog != null) {
            publishDialog.dismissSafely();
            publishDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so no key is consumed here and the base Activity's
        // key handling is skipped.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        spinnerAdapter.setSelectedPosition(position);
        // The value array must be index-aligned with the label array, because the selected label's
        // position is used to pick the value copied into positionInput.
        positionInput.setText(getResources().getStringArray(R.array.reward_video_value)[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
