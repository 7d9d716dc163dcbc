/*
 * Checks key rules that depend on server data. A seed change adds a community P002 that is closed
 * to applications. Door QR codes are built with doorQr. A gate unknown to the server and a code
 * that is not a door code show the scan error; a known gate shows its code. The other tests check
 * that the closed community only offers a call to the property and that a room the user already
 * holds brings up the property phone dialog. They also check that the frequent-key editor keeps at
 * least one key and saves an order the server returns.
 */
package com.fenlanor.openui.ui.key;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.R;
import com.fenlanor.openui.beans.BuildingInfo;
import com.fenlanor.openui.beans.CommunityInfo;
import com.fenlanor.openui.beans.SelectedInfo;
import com.fenlanor.openui.ui.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeyRulesTest extends Screens {

    /** Hides Screens.startServer: the seed gets a second community, closed to key applications. */
    @BeforeClass
    public static void startServer() {
        // The JSON uses single quotes and unquoted keys, which fastjson accepts. open_key_apply
        // '0' and an empty buildings list make this community closed.
        startServer(seed -> seed.getJSONArray("projects").add(JSON.parseObject(
                "{uid:'P002',p_id:'2',project_name:'阳光二期',project_name_path:'深圳市南山区',open_key_apply:'0',"
                        + "project_manager_phone:'075587654321',accredit_number:5,buildings:[]}")));
    }

    /**
     * Concatenates code and guid, reverses the result and Base64-encodes it after "XW:". For
     * example, code "12" with guid "AB" gives "12AB", reversed to "BA21" before encoding.
     */
    static String doorQr(String code, String guid) {
        return "XW:" + Base64.getEncoder().encodeToString(new StringBuilder(code + guid).reverse().toString().getBytes());
    }

    /** A door QR of a gate not in the stored list is checked with the server; unknown gates and other codes show the scan error. */
    @Test
    public void scannedGatesNotStoredAreCheckedWithTheServer() {
        // Login only, with no freshMainData, so no home data is loaded before scanning.
        call(l -> ZghlMClient.getInstance().login(PHONE, CODE, l));
        QRCodeActivity scan = start(QRCodeActivity.class);
        View error = scan.findViewById(R.id.layout_error);
        // GATE9999 is not a gate in the seed, so the server check fails and the error layout
        // shows.
        scan.onScanQRCodeSuccess(doorQr("87654321", "GATE9999"));
        await(() -> error.getVisibility() == View.VISIBLE);
        error.performClick();
        scan.onScanQRCodeSuccess("not a door code");
        await(() -> error.getVisibility() == View.VISIBLE);
        // Neither failed scan started a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // GATE0002 is not the user's home gate but is known to the server, so the check passes and
        // the success screen opens.
        scan.onScanQRCodeSuccess(doorQr("12345678", "GATE0002"));
        assertEquals("12345678", text(next(QRCodeSuccessActivity.class), R.id.text_code));
    }

    /** A community closed to applications can't be picked; its row offers to call the property instead. */
    @Test
    public void closedCommunityOffersOnlyTheProperty() {
        signIn();
        ApplyDoorKeyActivity search = start(ApplyDoorKeyActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("二期");
        // "二期" matches only the added community, so row 0 is P002.
        search.findViewById(R.id.search_button).performClick();
        View community = row(search.findViewById(R.id.apply_key_search_xrecy), 0);
        assertEquals(View.VISIBLE, community.findViewById(R.id.text_no_open).getVisibility());
        // The row click must start nothing. If it did, nextIntent below would take that intent and
        // the tel: assertion would fail.
        community.performClick();
        community.findViewById(R.id.text_contact).performClick();
        // The number is the seed's project_manager_phone for P002.
        assertEquals("tel:075587654321", nextIntent(null).getDataString());
    }

    /** Applying for a room one already lives in (server code 1113) offers the property's phone instead of the form. */
    @Test
    public void roomAlreadyMineOffersThePropertyPhone() {
        signIn();
        // Builds the selection by hand instead of walking the search and building screens. Only
        // the community uid, building uid and phone are set.
        SelectedInfo selected = new SelectedInfo();
        CommunityInfo community = new CommunityInfo();
        community.setUid("P001");
        selected.setCommunityInfo(community);
        selected.setPhone("075512345678");
        BuildingInfo building = new BuildingInfo();
        building.uid = "B01";
        selected.setBuilding(building);
        ApplyKeyRoomsActivity rooms = start(ApplyKeyRoomsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplyKeyRoomsActivity.class).putExtra("selectedInfo", selected));
        // Room 1-0101 already belongs to the signed-in user, which makes the server answer 1113.
        View room = row(rooms.findViewById(R.id.recy_area), 0);
        assertEquals("1-0101", ((TextView) room.findViewById(R.id.text_name)).getText().toString());
        room.performClick();
        TextView phone = inDialog(R.id.dialog_contproper_phone);
        // The dialog shows the phone carried in selectedInfo.
        assertTrue(phone.getText().toString().contains("075512345678"));
        // No application form screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Frequent keys: at least 1 stays; saving sends the new order, which the key list then follows. */
    @Test
    public void frequentKeysKeepOneAndSaveTheirOrder() {
        signIn();
        AllKeysActivity keys = start(AllKeysActivity.class);
        // Waits for the loaded list, so edit mode acts on server data.
        row(keys.findViewById(R.id.recyclerView), 1);
        // The same bar button enters edit mode here and saves at its second press below.
        keys.findViewById(R.id.text_bar_right).performClick();
        // Acts on row 0 of the frequent list three times. Removing the last one is refused with
        // the toast awaited below.
        row(keys.findViewById(R.id.recyclerView_nomal), 0).findViewById(R.id.item_keys).performClick();
        row(keys.findViewById(R.id.recyclerView_nomal), 0).findViewById(R.id.item_keys).performClick();
        row(keys.findViewById(R.id.recyclerView_nomal), 0).findViewById(R.id.item_keys).performClick();
        await(() -> "至少保留一把常用钥匙".equals(ShadowToast.getTextOfLatestToast()));
        keys.findViewById(R.id.text_bar_right).performClick();
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the keys back from the server, so the check sees the saved order rather than the
        // screen's own state.
        String list = call(l -> ZghlMClient.getInstance().getAllKeys(l));
        // The order is checked by position in the raw answer text, with the full answer as the
        // failure message.
        assertTrue(list, list.indexOf("LIFT0001") < list.indexOf("GATE0001"));
    }
}
