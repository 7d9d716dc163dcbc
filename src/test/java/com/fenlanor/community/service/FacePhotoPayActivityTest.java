/*
 * Drives the face-opening screen for a signed-in user without a running subscription. The
 * order-state and photo sections start hidden and the charge-mode section is shown with the seeded
 * mode's name, duration and room. Tapping the mode opens a dialog titled with that mode, and its
 * pay button yields an intent for PayOrderActivity carrying order type, amount and description.
 * The test then starts PayOrderActivity with that intent itself to see the amount rendered.
 */
package com.fenlanor.community.service;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.community.R;
import com.fenlanor.community.service.shoppermall.PayOrderActivity;
import com.fenlanor.openui.ui.Screens;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Face opening without a subscription: the charge modes are offered; one becomes an order to pay. */
public class FacePhotoPayActivityTest extends Screens {

    @Test
    public void chargeModeBecomesAnOrderToPay() {
        signIn();
        FacePhotoPayActivity face = start(FacePhotoPayActivity.class);
        assertEquals(View.GONE, face.findViewById(R.id.layout_order_state_info).getVisibility());
        assertEquals(View.GONE, face.findViewById(R.id.layout_add_photo).getVisibility());
        assertEquals(View.VISIBLE, face.findViewById(R.id.layout_pay_type).getVisibility());
        assertEquals(View.GONE, face.findViewById(R.id.layout_pay2).getVisibility());
        assertEquals("人脸开门一年", text(face, R.id.tv_btn));
        assertEquals(" 365天", text(face, R.id.tv_face_price_desc));
        assertEquals("房号：阳光花园-1栋-1-0101", text(face, R.id.tv_room_info));

        face.findViewById(R.id.layout_pay).performClick();
        assertEquals("人脸开门一年", ((TextView) inDialog(R.id.tv_dialog_title)).getText().toString());
        assertEquals("立即支付", ((TextView) inDialog(R.id.bt_dialog_confirm)).getText().toString());
        clickInDialog(R.id.bt_dialog_confirm);
        Intent pay = nextIntent(PayOrderActivity.class);
        assertEquals(1, pay.getIntExtra("order_type", 0));
        assertEquals("30.00", pay.getStringExtra("money"));
        assertEquals("人脸开门一年 365天", pay.getStringExtra("order_desc"));
        assertEquals("¥30.00", text(start(PayOrderActivity.class, pay), R.id.text_pay_money));
    }
}
