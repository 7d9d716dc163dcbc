/*
 * Before the server starts, adds two clones of the seeded order. O002 has status "1" and was
 * updated 3.5 days ago; O003 has status "4", is invoiced, is refundable and has a pay time. The
 * test then opens each detail and checks the layout its status selects: trial days left and no
 * input entry for the first, and the invoiced, refund and pay-date views with no pay or cancel
 * button for the second.
 */
package com.fenlanor.community.service.shoppermall;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.fenlanor.community.R;
import com.fenlanor.openui.ui.Screens;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.fenlanor.community.service.shoppermall.OrderDetailActivityTest.detail;
import static com.fenlanor.community.service.shoppermall.OrderDetailActivityTest.shown;
import static org.junit.Assert.assertEquals;

/** Orders in trial (days left of 15) and completed (paid, invoiced, refundable) show their own layouts. */
public class OrderDetailStatesTest extends Screens {
    /**
     * Seconds since the epoch, the unit the seed's updated_at uses.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    /** Hides Screens.startServer: the server starts with two more orders. */
    @BeforeClass
    public static void startServer() {
        startServer(seed -> {
            // Cloned so the seed's O001 is left as it is; each copy differs only in the fields set
            // on it.
            JSONObject trial = (JSONObject) seed.getJSONArray("orders").getJSONObject(0).clone();
            trial.fluentPut("uid", "O002").fluentPut("order_status", "1").put("updated_at", "" + (NOW - 302400));
            JSONObject done = (JSONObject) seed.getJSONArray("orders").getJSONObject(0).clone();
            done.fluentPut("uid", "O003").fluentPut("order_status", "4").fluentPut("is_invoice", true).fluentPut("is_refund", "Y")
                    .put("order_pay_time", "1700049600");
            // fluentAdd returns the array, letting both copies be appended after O001 in one
            // chain.
            seed.getJSONArray("orders").fluentAdd(trial).add(done);
        });
    }

    @Test
    public void trialAndCompletedLayouts() {
        signIn();
        OrderDetailActivity trial = detail("O002");
        assertEquals("试用中", text(trial, R.id.orderdet_tv_type));
        assertEquals(View.VISIBLE, shown(trial, R.id.orderdet_lin_goodstry));
        assertEquals("11", text(trial, R.id.orderdet_lin_goodstry_day));
        assertEquals(View.GONE, shown(trial, R.id.item_ordermanag_inputdata));

        OrderDetailActivity done = detail("O003");
        assertEquals("已完成", text(done, R.id.orderdet_tv_type));
        assertEquals("已开发票", text(done, R.id.orderdetail_invoice));
        assertEquals(View.VISIBLE, shown(done, R.id.orderdet_tv_refund));
        // order_pay_time holds seconds since the epoch and is shown as a yyyy-MM-dd date after the
        // 支付时间： label.
        assertEquals("支付时间：2023-11-15", text(done, R.id.orderdet_tv_paydate));
        assertEquals(View.GONE, shown(done, R.id.orderdetail_submit));
        assertEquals(View.GONE, shown(done, R.id.orderdetail_cancle));
        assertEquals(View.VISIBLE, shown(done, R.id.item_ordermanag_inputdata_no));
    }
}
