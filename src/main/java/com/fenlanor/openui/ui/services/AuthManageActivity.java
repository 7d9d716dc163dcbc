/*
 * Lists the authorizations granted for the current room and lets the user open one for editing or
 * add a new one. loadAuthList fetches the list through ZghlMClient, refills authList in place and
 * notifies the adapter built in initData, so the adapter must exist before any load returns. The
 * first load shows a loading dialog; pull-to-refresh and event 16001 reload without one. Each
 * response also sets the instruction text, the expiry date handed to the add and edit screens, and
 * whether the add icon appears in the title bar.
 */
package com.fenlanor.openui.ui.services;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.AuthManageBean;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.DateFormatUtils;
import com.fenlanor.openui.views.ZGHLHeader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthManageActivity extends BaseTitleActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CommonAdapter<AuthManageBean.ListBean> adapter;
    private List<AuthManageBean.ListBean> authList = new ArrayList<>();
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SmartRefreshLayout refreshLayout;
    private TextView firstInstructionsText;
    /**
     * Holds the expiry limit from the last successful load, which is passed to the add and edit
     * screens; it is empty until then.
     */
    private String expiredDate = "";

    /**
     * dialog true means the first load: a loading dialog is shown and, on error, the empty view
     * too. false means a pull-to-refresh, so on error only the refresh animation is ended.
     */
    private void loadAuthList(final boolean dialog) {
        if (dialog) {
            LoadingDialog.showWithMessage(this, "");
        }
        ZghlMClient.getInstance().getUrlOauthroomList(new ZghlStateListener() {
            @Override
            public void onError(int errorcode, String error) {
                if (dialog) {
                    LoadingDialog.dismissInstance();
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    refreshLayout.finishRefresh();
                }
                showToast(error);
            }

            @Override
            public void onSuccess(int successcode, String resultStr) {
                // A failed parse gives null. The header text and add button then stay as they
                // were, but the list below is still cleared and shown as empty.
                AuthManageBean bean = NetDataFormat.getDataByT(AuthManageBean.class, resultStr);
                if (bean != null) {
                    firstInstructionsText.setText(getString(R.string.may_authorize) + bean.getAccredit_number() + getString(R.string.instructions_norecord));
                    // expiredDate is set before the add button is shown, so the add screen
                    // receives the value from this same response.
                    expiredDate = bean.getAccredit_expired();

                    // The add icon appears only while there are fewer entries than the allowed
                    // count. With 3 allowed, 2 entries show it and 3 hide it; a null list counts
                    // as 0.
                    int count = bean.getList() == null ? 0 : bean.getList().size();
                    if (count < bean.getAccredit_number()) {
                        updateRightButton(true);
                    } else {
                        updateRightButton(false);
                    }
                }

                if (dialog) {
                    LoadingDialog.dismissInstance();
                }
                if (bean != null && bean.getList() != null && bean.getList().size() > 0) {
                    // authList is cleared and refilled rather than replaced, because the adapter
                    // holds this same list object.
                    authList.clear();
                    authList.addAll(bean.getList());
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    authList.clear();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                refreshLayout.finishRefresh();
                adapter.notifyDataSetChanged();
            }
        });
    }

    //右上角按钮
    private void updateRightButton(boolean show) {
        // The hidden state still calls setRightIconAndClick, with a transparent color and a no-op
        // listener, so the slot shows nothing and does nothing when tapped.
        if (show) {
            setRightIconAndClick("", R.drawable.home_add_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AuthManageActivity.this, AuthManageAddActivity.class);
                    intent.putExtra("accredit_expired", expiredDate);
                    startActivity(intent);
                }
            });
        } else {
            setRightIconAndClick("", R.color.transparent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

    }

    @Override
    public void initData() {
        adapter = new CommonAdapter<AuthManageBean.ListBean>(this, R.layout.item_auth_manage, authList) {
            @Override
            protected void convert(ViewHolder holder, AuthManageBean.ListBean bean, int position) {
                TextView name = (TextView) holder.getView(R.id.item_authmanage_name);
                name.setText(bean.getUser_name());

                TextView type = (TextView) holder.getView(R.id.item_authmanage_type);
                // ur_identity "2" shows tenant and "3" shows owner family; any other value sets no
                // text here.
                if (TextUtils.equals(bean.getUr_identity(), "2")) {
                    type.setText(getStringByID(R.string.tenant));
                } else if (TextUtils.equals(bean.getUr_identity(), "3")) {
                    type.setText(getStringByID(R.string.owner_family));
                }

                ImageView state = (ImageView) holder.getView(R.id.item_authmanage_state);

                TextView updateTime = (TextView) holder.getView(R.id.item_authmanage_date);
                // Shows the range from the last update to the expiry, each date formatted by
                // DateFormatUtils.
                updateTime.setText(DateFormatUtils.formatDate(bean.getUpdated_at()) + getString(R.string.to) + DateFormatUtils.formatDate(bean.getUr_expired()));

                // Only is_expired equal to "N" counts as active, with dark text and no state icon.
                // Any other value, null included, greys the row and shows the icon.
                if (TextUtils.equals(bean.getIs_expired(), "N")) {
                    name.setTextColor(getResources().getColor(R.color.black_333));
                    type.setTextColor(getResources().getColor(R.color.black_333));
                    updateTime.setTextColor(getResources().getColor(R.color.black_333));
                    state.setVisibility(View.GONE);
                } else {
                    name.setTextColor(getResources().getColor(R.color.black_999));
                    type.setTextColor(getResources().getColor(R.color.black_999));
                    updateTime.setTextColor(getResources().getColor(R.color.black_999));
                    state.setVisibility(View.VISIBLE);
                }
            }
        };

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(AuthManageActivity.this, AuthManageEditActivity.class);
                intent.putExtra("accredit_expired", expiredDate);
                // The row's bean is passed as Serializable together with the expiry limit.
                intent.putExtra("bean", (Serializable) authList.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // The first load uses the loading dialog and runs after the adapter exists, so the
        // callback can notify it.
        loadAuthList(true);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recy_doorlockmanager);
        emptyLayout = findViewById(R.id.empty_doorlockmanager);
        emptyText = findViewById(R.id.empty_doorlockmanager_tv);
        emptyText.setText(getString(R.string.authmana_norecord));
        firstInstructionsText = findViewById(R.id.first_instructions_tv);
        firstInstructionsText.setVisibility(View.VISIBLE);


        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads without the dialog, and the callback ends the refresh
                // animation.
                loadAuthList(false);
            }
        });
        refreshLayout.setRefreshHeader(new ZGHLHeader(this));
        refreshLayout.setHeaderHeight(60f);
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean msgEvent) {
        // Event code 16001 reloads the list without a dialog; other codes are ignored.
        if (msgEvent.getCode() == 16001) {
            loadAuthList(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes the screen directly, and every key returns false.
                finish();
                return false;
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_authmanager);
        setTitleText(getString(R.string.ver_auth_manage));

        // The add icon starts hidden and appears only once a load shows room for more entries.
        updateRightButton(false);
    }
}
