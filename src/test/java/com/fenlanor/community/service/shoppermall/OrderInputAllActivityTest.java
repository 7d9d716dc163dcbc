/*
 * Walks the old-lock data entry for order O001. Opened from the detail screen, the input screen
 * shows the room and the one colour option, and it keeps commit unclickable until a photo has been
 * picked as well as the three sizes. The photo comes from a simulated gallery pick: a real JPEG
 * served under a content URI and fed back as the pick's result. After commit, the detail shows the
 * sizes. The server's record holds the colour as a code and the image as a URL under the server's
 * /files/ path, which shows the photo was uploaded before the order was updated.
 */
package com.fenlanor.community.service.shoppermall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.community.R;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.ui.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.imageio.ImageIO;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static com.fenlanor.community.service.shoppermall.OrderDetailActivityTest.detail;
import static com.fenlanor.community.service.shoppermall.OrderDetailActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old lock's photo and sizes go to the order (photo uploaded first); the detail then shows them. */
public class OrderInputAllActivityTest extends Screens {

    @Test
    public void photoAndSizesUpdateTheOrder() throws Exception {
        signIn();
        String base = server.baseUrl();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_MEDIA_IMAGES);
        OrderDetailActivity detail = detail("O001");
        detail.findViewById(R.id.item_ordermanag_inputdata).performClick();
        OrderInputAllActivity input = next(OrderInputAllActivity.class);
        assertEquals("阳光花园-1栋-1-0101", text(input, R.id.orderinputall_localtext));
        RecyclerView colours = input.findViewById(R.id.orderinputall_keys);
        assertEquals("红古铜", ((TextView) row(colours, 0).findViewById(R.id.orderinputall_tv_color)).getText().toString());
        assertEquals(1, colours.getAdapter().getItemCount());

        View commit = input.findViewById(R.id.orderinputall_btn);
        ((EditText) input.findViewById(R.id.orderinputall_edit_updata1)).setText("2000");
        ((EditText) input.findViewById(R.id.orderinputall_edit_updata2)).setText("900");
        ((EditText) input.findViewById(R.id.orderinputall_edit_updata3)).setText("50");
        // All three sizes are filled, yet commit stays unclickable until a photo is chosen.
        assertFalse("a photo is needed", commit.isClickable());
        input.findViewById(R.id.orderinputall_img_updata).performClick();
        // Item 0 of the chooser dialog is the one that leads to the gallery pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The null class accepts any started activity, since the picker intent names no component.
        Intent pick = nextIntent(null);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the system picker answers with a content URI
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // A real 64×48 JPEG, so the bytes behind the content URI form a valid image.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Makes the content resolver return these bytes whenever the screen opens this URI.
        shadowOf(input.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpg.toByteArray()));
        // Answers the captured pick intent with RESULT_OK and the URI, as the system picker would.
        shadowOf(input).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(commit.isClickable());
        commit.performClick();

        await(input::isFinishing);
        await(() -> shown(detail, R.id.orderdet_lin_oldmes) == View.VISIBLE);
        // Sizes come back with an "mm" suffix: "2000" becomes "2000mm" and "50" becomes "50mm".
        // The middle value "900" is not checked.
        assertEquals("2000mm", text(detail, R.id.orderdet_tv1_oldmes));
        assertEquals("50mm", text(detail, R.id.orderdet_tv3_oldmes));
        assertEquals(View.GONE, shown(detail, R.id.item_ordermanag_inputdata));
        String order = call(l -> ZghlMClient.getInstance().okGoGET(Collections.singletonMap("order_uid", "O001"), "/order/detail", l));
        assertTrue(order, order.contains("\"goods_colour\":\"red\"") && order.contains("\"goods_lock_image\":\"" + base + "/files/"));
    }
}
