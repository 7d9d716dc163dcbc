/*
 * Walks the key screens end to end against a seed that adds a second community, P002 in 广州市, and a
 * user U1009 with no rooms. The tests cover the city-filtered apply entry opened from the home tab
 * and the full application flow, through search, building, room, form with photo, success and
 * records. They also cover opening a gate from the key list, a scanned door code of one of the
 * user's gates, and a renewal remark that the server stores. Each step waits on the screen that
 * the previous one started, using next and row from Screens.
 */
package com.fenlanor.openui.ui.key;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenlanor.community.home.ZGHomeActivity;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.R;
import com.fenlanor.openui.ui.Screens;

import com.fenlanor.openui.ui.main.ADFullActivity;
import com.fenlanor.openui.utils.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeyScreensTest extends Screens {

    /** Hides Screens.startServer: a community in a second city, and a user without a room (the home's apply tab). */
    @BeforeClass
    public static void startServer() {
        // Both records use fastjson's relaxed syntax. The new user's empty rooms list gives a
        // roomless home.
        startServer(seed -> {
            seed.getJSONArray("projects").add(JSON.parseObject("{uid:'P002',project_name:'翠湖苑',project_name_path:'广东省广州市天河区翠湖苑',region:'广州市',"
                    + "open_key_apply:'1',project_manager_phone:'02012345678',buildings:[{uid:'B21',building_name:'1栋',rooms:[{uid:'R2101',room_name:'1-0101'}]}]}"));
            seed.getJSONArray("users").add(JSON.parseObject("{uid:'U1009',user_phone:'13800000002',code:'1234',created_at:'1700000000',rooms:[]}"));
        });
    }

    /** The apply tab's entry: the first city and its communities; a city picked in the city list shows its own and is kept. */
    @Test
    public void applyEntryListsTheCommunitiesOfTheChosenCity() {
        // Signs in as the roomless user, so the home shows the apply entry instead of keys.
        call(l -> ZghlMClient.getInstance().login("13800000002", CODE, l));
        call(l -> ZghlMClient.getInstance().freshMainData(l));
        ZGHomeActivity home = start(ZGHomeActivity.class);
        // The entry view exists only once the home has loaded.
        await(() -> home.findViewById(R.id.text_apply) != null);
        home.findViewById(R.id.text_apply).performClick();
        ApplyDoorKeyActivity entry = next(ApplyDoorKeyActivity.class);
        RecyclerView communities = entry.findViewById(R.id.apply_key_search_xrecy);
        // The entry opens on the first city, 深圳市, and lists exactly one community there.
        await(() -> text(entry, R.id.text_city).equals("深圳市") && communities.getAdapter().getItemCount() == 1);
        assertEquals("阳光花园", ((TextView) row(communities, 0).findViewById(R.id.text_name)).getText().toString());

        entry.findViewById(R.id.text_city).performClick();
        CityListActivity cities = next(CityListActivity.class);
        // tap finds the city text in row 0 and clicks its nearest ancestor that has a listener.
        tap(row(cities.findViewById(R.id.recy_citys), 0), "广州市");
        // Picking a city closes the list and hands the choice back to the entry screen.
        assertTrue(cities.isFinishing());
        await(() -> text(entry, R.id.text_city).equals("广州市") && communities.getAdapter().getItemCount() == 1
                && ((TextView) row(communities, 0).findViewById(R.id.text_name)).getText().toString().equals("翠湖苑"));
        // The choice is persisted under def_city, so it outlasts the screen.
        assertEquals("广州市", SpUtil.get("def_city", ""));
    }

    /** Search community, pick building and room, fill the form as a tenant with a photo, submit; the record lists it. */
    @Test
    public void applicationGoesThroughTheFlowAndShowsInTheRecords() throws Exception {
        signIn();
        // Granted up front, so the photo pick goes ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_MEDIA_IMAGES);

        ApplyDoorKeyActivity search = start(ApplyDoorKeyActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("阳光");
        search.findViewById(R.id.search_button).performClick();
        View community = row(search.findViewById(R.id.apply_key_search_xrecy), 0);
        assertEquals("阳光花园", ((TextView) community.findViewById(R.id.text_name)).getText().toString());
        community.performClick();

        ApplyKeyBuildingActivity building = next(ApplyKeyBuildingActivity.class);
        row(building.findViewById(R.id.recy_area), 0).performClick();
        ApplyKeyRoomsActivity rooms = next(ApplyKeyRoomsActivity.class);
        // Row 1 is room 1-0102. Row 0 is the user's own room, which the server refuses with 1113
        // (see KeyRulesTest).
        View room = row(rooms.findViewById(R.id.recy_area), 1);
        assertEquals("1-0102", ((TextView) room.findViewById(R.id.text_name)).getText().toString());
        room.performClick();

        ApplyKeyAddMsgActivity form = next(ApplyKeyAddMsgActivity.class);
        ((EditText) form.findViewById(R.id.apply_key_add_name_et)).setText("王五");
        form.findViewById(R.id.apply_key_add_lore_tv).performClick();
        // Walks up from the dialog's OK button until it reaches a container whose child 2 is a
        // NumberPicker. That picker is the identity wheel.
        View picked = inDialog(R.id.apply_key_add_dialog_ok), header = picked;
        while (!(((ViewGroup) header.getParent()).getChildAt(2) instanceof NumberPicker)) header = (View) header.getParent();
        NumberPicker wheel = (NumberPicker) ((ViewGroup) header.getParent()).getChildAt(2);
        // Calls the change listener directly, as if the wheel had scrolled from 1 to 2, because no
        // real scrolling happens here.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 1, 2);  // 租户
        picked.performClick();
        // The photo slot opens a chooser dialog, and item 0 leads to the gallery pick asserted
        // below.
        row(form.findViewById(R.id.apply_key_recy), 0).findViewById(R.id.item_photochoose_img).performClick();
        ((ShadowAlertDialog) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog())).clickOnItem(0);
        // Consumes the pick intent, so the later next(ApplyKeySuccessActivity) sees the success
        // screen first.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("idcard", ".jpg");
        // Writes a real 64×48 JPEG, so the app has an image file it can decode and upload.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Delivers RESULT_OK with the file URI, as a gallery would.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        form.findViewById(R.id.apply_key_add_commit).performClick();

        ApplyKeySuccessActivity success = next(ApplyKeySuccessActivity.class);
        // One short slice lets the close signal reach the earlier screens before they are checked.
        idle(10);
        assertTrue("the flow closes on 10005", search.isFinishing() && building.isFinishing() && rooms.isFinishing() && form.isFinishing());
        success.findViewById(R.id.apply_key_commit_succ_check).performClick();

        ApplyKeyRecordActivity records = next(ApplyKeyRecordActivity.class);
        View record = row((RecyclerView) records.findViewById(R.id.apply_key_record_xrecy), 0);
        assertEquals("阳光花园 1栋 1-0102", ((TextView) record.findViewById(R.id.record_item_room_number)).getText().toString());
        assertEquals("王五[租客]", ((TextView) record.findViewById(R.id.record_item_name_and_type)).getText().toString());
        // A freshly submitted application shows the review status.
        assertEquals("审核中", ((TextView) record.findViewById(R.id.record_item_status)).getText().toString());
    }

    /** All keys: the list comes from the server; a tap opens the gate, marks the key and shows the ad. */
    @Test
    public void tappingAKeyOpensTheDoor() {
        signIn();
        AllKeysActivity keys = start(AllKeysActivity.class);
        // Row 1 is the seed community's group, and its nested list holds the gates.
        View group = row(keys.findViewById(R.id.recyclerView), 1);
        assertEquals("阳光花园", ((TextView) group.findViewById(R.id.item_group_name)).getText().toString());
        View gate = row(group.findViewById(R.id.item_group_recycler), 0);
        assertEquals("北门", ((TextView) gate.findViewById(R.id.text_name)).getText().toString());
        gate.findViewById(R.id.item_keys).performClick();

        // A successful open shows the full-screen ad.
        nextIntent(ADFullActivity.class);
        // Group 1, key 0 in gateKeyMap is the key tapped above; it is now marked open.
        assertTrue(keys.gateKeyMap.get(1).get(0).isOpen());
    }

    /** A scanned door QR ("XW:" + base64 of the reversed code and gate guid) of one of my gates shows its code. */
    @Test
    public void scannedDoorCodeIsShown() {
        signIn();
        QRCodeActivity scan = start(QRCodeActivity.class);
        // Uses the same encoding as KeyRulesTest.doorQr, with GATE0001, one of the user's gates.
        scan.onScanQRCodeSuccess("XW:" + Base64.getEncoder().encodeToString(new StringBuilder("12345678GATE0001").reverse().toString().getBytes()));
        assertEquals("12345678", text(next(QRCodeSuccessActivity.class), R.id.text_code));
    }

    /** Renewal remark: sent as a renewal application (record_type 2) for my room; the screen closes. */
    @Test
    public void renewalRemarkIsSent() {
        signIn();
        // The extras name the user's room R0101 in P001/B01, with record_identity "1".
        AllKeysRemarkActivity remark = start(AllKeysRemarkActivity.class, new Intent(RuntimeEnvironment.getApplication(), AllKeysRemarkActivity.class)
                .putExtra("record_identity", "1").putExtra("project_id", "P001").putExtra("building_id", "B01").putExtra("room_id", "R0101"));
        ((EditText) remark.findViewById(R.id.allkey_remark_edittext)).setText("续租一年");
        remark.findViewById(R.id.allkey_remark_commit).performClick();
        // The screen finishes itself once the remark is sent.
        await(remark::isFinishing);
        String records = call(l -> ZghlMClient.getInstance().applyKeysRecord(1, l));
        // The stored record must carry both the remark and the room name.
        assertTrue(records, records.contains("\"record_remark\":\"续租一年\"") && records.contains("1-0101"));
    }
}
