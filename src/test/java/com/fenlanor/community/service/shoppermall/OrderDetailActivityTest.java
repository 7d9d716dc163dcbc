/*
 * Follows the single seeded order O001 through the order list, its detail screen, cancellation and
 * invoicing. The static helpers are shared with the other shopper-mall tests. detail opens
 * OrderDetailActivity for a uid and returns once the empty placeholder is hidden, meaning the
 * order has loaded, and shown reads a view's visibility. The cancel test depends on the list
 * screen updating its row after the detail finishes. The invoice test confirms the result by
 * fetching the order from the server through the client.
 */
package com.fenlanor.community.service.shoppermall;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenlanor.community.R;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.ui.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seeded shop order: listed, shown in the layout of its status, cancelled, and given an invoice. */
public class OrderDetailActivityTest extends Screens {

    /**
     * Opens the detail directly with a "uid" extra rather than through the list. Because it
     * returns only after empty_ordermanage is GONE, callers can read the order's fields
     * immediately.
     */
    static OrderDetailActivity detail(String uid) {
        OrderDetailActivity detail = start(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("uid", uid));
        await(() -> detail.findViewById(R.id.empty_ordermanage).getVisibility() == View.GONE);
        return detail;
    }

    static int shown(OrderDetailActivity detail, int id) {
        return detail.findViewById(id).getVisibility();
    }

    @Test
    public void cancelledOrderIsListedAndShownAsCancelled() {
        signIn();
        OrderManageActivity orders = start(OrderManageActivity.class);
        ListView list = orders.findViewById(R.id.list_orders);
        // The adapter is set only once the list has been fetched, so both the null check and the
        // count are polled; a count of 1 means only the seeded order.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Each list item is a plain string: goods name, two spaces, price, a newline, then the
        // status label.
        assertEquals("智能门锁  ¥1\n待安装", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        await(() -> shown(detail, R.id.empty_ordermanage) == View.GONE);
        assertEquals("待安装", text(detail, R.id.orderdet_tv_type));
        assertEquals("订单号：SO20240001", text(detail, R.id.orderdet_tv_orderno));
        assertEquals("免费试用", text(detail, R.id.orderdet_tv_goodstry));
        assertEquals(View.VISIBLE, shown(detail, R.id.item_ordermanag_inputdata));
        assertEquals(View.GONE, shown(detail, R.id.orderdet_lin_oldmes));

        detail.findViewById(R.id.orderdetail_cancle).performClick();
        clickInDialog(R.id.bt_dialog_allkey_det_confirm);
        // Confirming the cancel dialog finishes the detail screen. The list row is then awaited
        // separately because it changes to 已取消 only afterwards.
        await(detail::isFinishing);
        await(() -> "智能门锁  ¥1\n已取消".equals(list.getAdapter().getItem(0)));

        // A fresh detail for the same uid shows the cancelled layout: no bottom bar, with the
        // input-data entry replaced by its "no" variant.
        OrderDetailActivity cancelled = detail("O001");
        assertEquals("已取消", text(cancelled, R.id.orderdet_tv_type));
        assertEquals(View.GONE, shown(cancelled, R.id.orderdetail_bottom));
        assertEquals(View.GONE, shown(cancelled, R.id.item_ordermanag_inputdata));
        assertEquals(View.VISIBLE, shown(cancelled, R.id.item_ordermanag_inputdata_no));
    }

    @Test
    public void invoiceIsRequestedOnce() {
        signIn();
        OrderDetailActivity detail = detail("O001");
        detail.findViewById(R.id.orderdetail_invoice).performClick();
        OrderInvoiceActivity invoice = next(OrderInvoiceActivity.class);
        View commit = invoice.findViewById(R.id.btn_commit);
        // Each field gets distinct non-empty text, "x" followed by its resource id.
        for (int id : new int[]{R.id.edit_send_person_name, R.id.edit_send_person_phone, R.id.edit_send_person_address, R.id.edit_unit_name}) {
            ((EditText) invoice.findViewById(id)).setText("x" + id);
        }
        invoice.findViewById(R.id.tv_unit_check).performClick();
        assertEquals(View.GONE, invoice.findViewById(R.id.lin_person).getVisibility());
        // Even with these four fields filled, choosing a company keeps commit unclickable.
        assertFalse("a company needs all its fields", commit.isClickable());
        // Switching to a personal invoice hides the company choice; the person's name alone then
        // makes commit clickable.
        invoice.findViewById(R.id.tv_person_check).performClick();
        ((EditText) invoice.findViewById(R.id.edit_person_name)).setText("张伟");
        assertTrue(commit.isClickable());
        commit.performClick();

        await(() -> "已开发票".equals(text(detail, R.id.orderdetail_invoice)));
        assertTrue(invoice.isFinishing());
        // Reads the stored order back from the server with GET /order/detail, so the checks below
        // see what was saved, not just what the screen shows.
        String order = call(l -> ZghlMClient.getInstance().okGoGET(Collections.singletonMap("order_uid", "O001"), "/order/detail", l));
        assertTrue(order, order.contains("\"is_invoice\":true") && order.contains("\"invoice_name\":\"张伟\"") && order.contains("\"invoice_type\":\"personal\""));
        detail.findViewById(R.id.orderdetail_invoice).performClick();
        // The button now reads 已开发票, so a second tap must start no activity at all.
        assertNull("asked once only", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
