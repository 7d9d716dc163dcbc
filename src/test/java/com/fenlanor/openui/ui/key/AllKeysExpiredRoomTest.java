/*
 * Runs the key list against a changed seed. In it, the user's first room is no longer the default,
 * an added room R0201 is the default with an expiry value, and the first gate is offline. The
 * tests check that the expired room's apply link leads to the renewal screen. They also check that
 * an open that gets no answer brings up the fail dialog with the door password and the scan
 * option.
 */
package com.fenlanor.openui.ui.key;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.R;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.ui.main.ChangeRoomAndRenewActivity;

import org.junit.BeforeClass;
import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All keys of a user whose default room has expired (a second room still valid) and whose north gate is offline. */
public class AllKeysExpiredRoomTest extends Screens {

    /** Hides Screens.startServer: the server starts with the changed seed. */
    @BeforeClass
    public static void startServer() {
        // The lambda edits the parsed seed before it is written to the temp copy that the server
        // loads.
        startServer(seed -> {
            JSONObject user = seed.getJSONArray("users").getJSONObject(0);
            // Switching the first room off keeps the added room as the user's only default room.
            user.getJSONArray("rooms").getJSONObject(0).put("ur_default_room", "N");
            user.getJSONArray("rooms").add(JSONObject.parseObject("{\"room\":\"R0201\",\"ur_identity\":\"1\",\"ur_default_room\":\"Y\","
                    + "\"ur_expired\":\"1600000000\",\"ur_dnd\":\"N\",\"ur_transfer_phone\":\"\"}"));
            // Gate 0 is the gate the second test opens. It shows in the list as 北门.
            seed.getJSONArray("gates").getJSONObject(0).put("online", "N");
        });
    }

    /** An expired room ends the key list with an apply link, which opens the renewal screen. */
    @Test
    public void expiredRoomOffersRenewal() {
        signIn();
        AllKeysActivity keys = start(AllKeysActivity.class);
        // Row 2 of the outer list carries the expired room's apply link. Rows are positional, so
        // this depends on the seed's order.
        View apply = row(keys.findViewById(R.id.recyclerView), 2).findViewById(R.id.item_group_keyapply);
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        // Checks only the started intent; the renewal screen itself is never built.
        nextIntent(ChangeRoomAndRenewActivity.class);
    }

    /** No open within 6 s (the gate is offline): the fail dialog shows the door password and offers the QR scan instead. */
    @Test
    public void failedOpenOffersPasswordAndScan() {
        signIn();
        AllKeysActivity keys = start(AllKeysActivity.class);
        View gate = row(row(keys.findViewById(R.id.recyclerView), 1).findViewById(R.id.item_group_recycler), 0);
        assertEquals("北门", ((TextView) gate.findViewById(R.id.text_name)).getText().toString());
        gate.findViewById(R.id.item_keys).performClick();
        // A short real-time pause lets the open request go out. The looper clock then jumps 7 s,
        // past the 6 s limit, without waiting that long in real time.
        idle(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(ZghlMClient.getInstance().getDoorPassword(), ((TextView) inDialog(R.id.text_msg)).getText().toString());
        clickInDialog(R.id.text_openfail_scan);
        nextIntent(QRCodeActivity.class);
        // The keys screen finishes itself when it hands over to the scanner.
        assertTrue(keys.isFinishing());
    }
}
