/*
 * Starts payment for order O001 from its detail screen and taps WeChat pay while subscribed to the
 * default EventBus. It waits for the loading dialog to close and then idles, so late posts can
 * arrive. It then checks that the pay screen is still open, that neither code 15001 nor 15005 was
 * posted, and that the server still holds order_status "0".
 */
package com.fenlanor.community.service.shoppermall;

import com.fenlanor.community.R;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.ui.Screens;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.fenlanor.community.service.shoppermall.OrderDetailActivityTest.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Paying an order: the server prepares the payment, nothing confirms one, so no paid result appears. */
public class PayOrderActivityTest extends Screens {
    /**
     * Collects the code of every EventBusBean posted while this test object is registered.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void on(EventBusBean<?> event) {
        events.add(event.getCode());
    }

    @Test
    public void unconfirmedPaymentLeavesTheOrderUnpaid() {
        signIn();
        OrderDetailActivity detail = detail("O001");
        detail.findViewById(R.id.orderdetail_submit).performClick();
        PayOrderActivity pay = next(PayOrderActivity.class);
        assertEquals("¥1", text(pay, R.id.text_pay_money));
        // Registered only once the pay screen is up, and unregistered before the asserts, so only
        // events around the payment request are counted.
        EventBus.getDefault().register(this);
        pay.findViewById(R.id.text_pay_wechat).performClick();
        // Two conditions are needed: the latest dialog must be the loading dialog, and it must
        // have closed, meaning the payment request has been answered.
        await(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
        idle(500);
        EventBus.getDefault().unregister(this);
        assertFalse(pay.isFinishing());
        assertFalse(events.toString(), events.contains(15001) || events.contains(15005));
        String order = call(l -> ZghlMClient.getInstance().okGoGET(Collections.singletonMap("order_uid", "O001"), "/order/detail", l));
        assertTrue(order, order.contains("\"order_status\":\"0\""));
    }
}
