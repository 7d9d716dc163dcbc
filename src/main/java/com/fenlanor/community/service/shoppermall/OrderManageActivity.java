/*
 * Lists the user's shop orders and reloads them whenever an order event arrives. initData fetches
 * the list, replaces the shared orders list and builds a fresh text adapter from it. The click
 * listener reads orders by row position, so the list and the adapter rows must stay the same size
 * and in the same order. The EventBus subscription reruns initData when code 15001 is posted, as
 * PayOrderActivity does after paying an ordinary order.
 */
package com.fenlanor.community.service.shoppermall;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenlanor.community.R;
import com.fenlanor.community.UrlConstants;
import com.fenlanor.community.beans.OrderDetailBean;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's shop orders (GET order); a tap opens the order detail.
 */
public class OrderManageActivity extends BaseTitleActivity {
    private ListView listView;
    /**
     * Backing data of the rows: index i here is row i in the adapter, which the click listener
     * relies on.
     */
    private final List<OrderDetailBean> orders = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_ordermanage);
        setTitleText(getString(R.string.order_management));
    }

    @Override
    public void initView() {
        listView = findViewById(R.id.list_orders);
        // The empty view shows while no adapter is set or the adapter has no rows, so it covers
        // the wait for the first reply and a failed load.
        listView.setEmptyView(findViewById(R.id.empty_ordermanage));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the order's uid travels, as the "uid" extra; the detail screen loads the
                // order itself.
                startAct(OrderDetailActivity.class, "uid", orders.get(position).getUid());
            }
        });
    }

    @Override
    public void initData() {
        ZghlMClient.getInstance().okGoGET(new HashMap<String, String>(), UrlConstants.getOrderUrl(), new ZghlStateListener() {
            @Override
            public void onSuccess(int code, String data) {
                // Cleared first so a reload replaces rather than appends; a null parse result
                // leaves the list empty and the empty view showing.
                orders.clear();
                List<OrderDetailBean> list = NetDataFormat.getDataByTArray(data, OrderDetailBean.class);
                if (list != null) orders.addAll(list);
                List<String> rows = new ArrayList<>();
                for (OrderDetailBean order : orders) {
                    // Each row is "name  ¥sum" with the status text on a second line, e.g. a sum
                    // of "199.00" shows as "¥199.00".
                    rows.add(order.getGoods_name() + "  ¥" + order.getOrder_sum() + "\n"
                            + ShopperMallLockUtils.getLockStateText(OrderManageActivity.this, order.getOrder_status()));
                }
                // A new adapter per load keeps the rows in step with orders without having to
                // notify an existing adapter.
                listView.setAdapter(new ArrayAdapter<>(OrderManageActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onError(int code, String msg) {
                // Appending "" turns a null message into the text "null" rather than failing.
                showToast(msg + "");
            }
        });
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    /** An order was changed, paid or cancelled elsewhere. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Reloads on 15001 only; other codes, such as the 15005 a paid face order posts, leave the
        // list as it is.
        if (event.getCode() == 15001) initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen here; for every key the method returns false and never calls
        // the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
