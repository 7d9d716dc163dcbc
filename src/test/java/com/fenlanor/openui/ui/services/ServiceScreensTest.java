/*
 * Robolectric screen tests for the service screens, run against the test server and helpers that
 * Screens supplies: password and visitor codes, door records, call transfer, the property contact,
 * authorised residents, indoor units, the lift over MQTT, the remote desktop and the unit chat.
 * Each test signs in, drives real activities and waits on their asynchronous results through
 * await, call and idle. Tests that need a bound indoor unit go through unitRow, which binds
 * PAD0101 with addUnit and starts the home screen and MQTT first. They unbind the unit with
 * deleteUnit at their end. heard captures what the MQTT link delivers from the moment it is
 * called, and Gallery answers the video picker's content query.
 */
package com.fenlanor.openui.ui.services;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlMqttListener;
import com.fenlanor.mclient.client.beans.GateInfo;
import com.fenlanor.mclient.client.beans.MqttInfo;
import com.fenlanor.openui.R;
import com.fenlanor.openui.beans.DoorRecordInfo;
import com.fenlanor.openui.ui.Screens;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.fenlanor.community.home.ZGHomeActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceScreensTest extends Screens {

    /** Password open shows the signed-in user's door password in two halves and as a QR code {p, t}. */
    @Test
    public void passwordOpenShowsTheDoorPassword() throws Exception {
        // Signing in comes first so the screen reads the signed-in user's door password.
        signIn();
        PwdOpenDoorActivity screen = start(PwdOpenDoorActivity.class);
        // The two halves joined must equal the whole password, and the first half is checked on
        // its own too.
        String password = text(screen, R.id.text_code_1) + text(screen, R.id.text_code_2);
        assertEquals("0001", text(screen, R.id.text_code_1));
        assertEquals(ZghlMClient.getInstance().getDoorPassword(), password);
        ImageView qr = screen.findViewById(R.id.img_qr);
        await(() -> qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied into one array of width times height for
        // RGBLuminanceSource. QRCodeReader then decodes it to a JSON text whose "p" must hold the
        // same password.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(password, JSON.parseObject(content).getString("p"));
    }

    /** Visitor pass code: the room's temporary password from the server, sent to a visitor by SMS. */
    @Test
    public void visitorCodeIsShownAndSent() {
        signIn();
        VisitorPassCodeActivity screen = start(VisitorPassCodeActivity.class);
        // The code comes from the server asynchronously, so the test waits until the text is
        // exactly six digits.
        await(() -> text(screen, R.id.text_code).matches("\\d{6}"));
        screen.findViewById(R.id.text_send).performClick();
        ((EditText) inDialog(R.id.et_dialog_service_phone_number)).setText("13900000002");
        clickInDialog(R.id.bt_dialog_service_send);
        await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Door records list the opens of the default room, newest first, under today's head. */
    @Test
    public void doorRecordsListTheOpens() {
        signIn();
        // Two opens give the list at least two records, which the reuse check below needs through
        // index 0 and index 1.
        call(l -> ZghlMClient.getInstance().openDoor("GATE0002", l));
        call(l -> ZghlMClient.getInstance().openDoor("GATE0002", l));
        DoorRecordActivity screen = start(DoorRecordActivity.class);
        RecyclerView list = screen.findViewById(R.id.recy_door_record);
        View record = row(list, 0);
        assertEquals("开门：1栋大堂", ((TextView) record.findViewById(R.id.text_door)).getText().toString());
        assertTrue(((TextView) record.findViewById(R.id.text_msg)).getText().toString().endsWith(" 手机开门"));
        assertEquals("今天", ((TextView) record.findViewById(R.id.text_time)).getText().toString());

        // a row that showed a record's photo, used again for a record without one, opens no photo
        List<DoorRecordInfo.DataBean> records = ReflectionHelpers.getField(screen, "records");
        records.get(1).small_thumb = records.get(1).origin_thumb = "file:///door.jpg";
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created with record 1's view type, so that the same holder can be bound to
        // both records.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.img_photo).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Call transfer: the owner edits the number calls are passed on to, and the server keeps it. */
    @Test
    public void ownerSetsTheTransferPhone() {
        signIn();
        CallTransferActivity screen = start(CallTransferActivity.class);
        // The bar's right button is pressed twice: once to start editing, then again after the
        // number is typed to save it.
        screen.findViewById(R.id.text_bar_right).performClick();
        ((EditText) screen.findViewById(R.id.ed_phone)).setText("13900000002");
        screen.findViewById(R.id.text_bar_right).performClick();
        await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13900000002", ZghlMClient.getInstance().getTransferPhone());
        // freshMainData reloads the room data from the server, so the check reads the saved
        // transfer number as the server holds it.
        call(l -> ZghlMClient.getInstance().freshMainData(l));
        assertTrue(ZghlMClient.getInstance().getDefRoomInfo().contains("\"ur_transfer_phone\":\"13900000002\""));
    }

    /** Contact property: the room's property manager; a tap opens the dialer with its number. */
    @Test
    public void contactPropertyDialsTheManager() {
        signIn();
        ContactPropertyActivity screen = start(ContactPropertyActivity.class);
        assertEquals("物业服务中心", text(screen, R.id.text_name));
        screen.findViewById(R.id.layout_property).performClick();
        // The tap must start a dial intent with a tel: URI rather than place a call.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:075512345678", dial.getDataString());
    }

    /** Authorised residents: the owner adds one, edits the name, then removes them. */
    @Test
    public void ownerAddsEditsAndRemovesAResident() {
        signIn();
        AuthManageActivity list = start(AuthManageActivity.class);
        // The instructions line is only filled once the server's room data arrives, and it names
        // the cap of 5.
        await(() -> text(list, R.id.first_instructions_tv).equals("您可以授权5位家人或租户"));
        list.findViewById(R.id.text_bar_right).performClick();
        AuthManageAddActivity add = next(AuthManageAddActivity.class);
        ((EditText) add.findViewById(R.id.authmana_edit_phone)).setText("13900000003");
        ((EditText) add.findViewById(R.id.authmana_edit_name)).setText("李四");
        add.findViewById(R.id.authmana_commit).performClick();
        // The add screen finishes only after the server accepts the resident, so later list checks
        // see the new row.
        await(add::isFinishing);
        RecyclerView residents = list.findViewById(R.id.recy_doorlockmanager);
        await(() -> residents.getAdapter().getItemCount() == 1);
        assertEquals("李四", ((TextView) row(residents, 0).findViewById(R.id.item_authmanage_name)).getText().toString());
        assertEquals("租户", ((TextView) row(residents, 0).findViewById(R.id.item_authmanage_type)).getText().toString());

        row(residents, 0).performClick();
        AuthManageEditActivity edit = next(AuthManageEditActivity.class);
        ((EditText) edit.findViewById(R.id.authmana_edit_name)).setText("李四四");
        edit.findViewById(R.id.authmana_commit).performClick();
        // After an edit the list reloads. The wait needs the edit screen closed, exactly one row,
        // and the new name in that row.
        await(() -> edit.isFinishing() && residents.getChildCount() == 1
                && ((TextView) row(residents, 0).findViewById(R.id.item_authmanage_name)).getText().toString().equals("李四四"));

        row(residents, 0).performClick();
        AuthManageEditActivity remove = next(AuthManageEditActivity.class);
        // On the edit screen the bar's right button removes the resident, but only after the
        // confirm dialog is clicked.
        remove.findViewById(R.id.text_bar_right).performClick();
        clickInDialog(R.id.bt_dialog_confirm);
        await(() -> residents.getAdapter().getItemCount() == 0 && list.findViewById(R.id.empty_doorlockmanager).getVisibility() == View.VISIBLE);
    }

    /** Indoor units: bind one by its scanned code, list it, delete it. */
    @Test
    public void unitIsAddedListedAndDeleted() {
        signIn();
        UnitActivity empty = start(UnitActivity.class);
        // With nothing bound, the empty view must show before the add button is used.
        await(() -> empty.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
        empty.findViewById(R.id.text_bar_right).performClick();
        AddUnitActivity add = next(AddUnitActivity.class);
        // The scan result is handed straight to the screen in place of a camera scan. PAD0101 is
        // the code that addUnit binds as well.
        add.onScanQRCodeSuccess("PAD0101");
        await(add::isFinishing);

        UnitActivity units = start(UnitActivity.class);
        // Units are grouped: each outer row holds an inner item_group_recycler, and the bound unit
        // is the first inner row.
        View unit = row(row(units.findViewById(R.id.recyclerView), 0).findViewById(R.id.item_group_recycler), 0);
        // The name reads building, then room, then the unit's gate name, in the form "1栋 - 1-0101
        // > 1-0101".
        assertEquals("1栋 - 1-0101 > 1-0101", ((TextView) unit.findViewById(R.id.text_name)).getText().toString());
        unit.findViewById(R.id.tv_infos).performClick();
        clickInDialog(R.id.bt_dialog_confirm);
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && units.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) units.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** Lift call from the service tab's 电梯: "up" is published to the lift over MQTT; its LadderSuccess answer marks the key, no fail dialog. */
    @Test
    public void liftCallIsAnsweredOverMqtt() {
        signIn();
        ZGHomeActivity home = start(ZGHomeActivity.class);
        startMqtt();
        serviceItem(home, "电梯");
        LiftActivity lift = next(LiftActivity.class);
        // The third inner row of the first group is the lift key, and its name is checked before
        // the up button is pressed.
        View liftKey = row(row(lift.findViewById(R.id.recyclerView), 0).findViewById(R.id.item_group_recycler), 2);
        assertEquals("1栋电梯", ((TextView) liftKey.findViewById(R.id.text_name)).getText().toString());
        liftKey.findViewById(R.id.img_lift_up).performClick();
        // keysByGate is indexed like the rows, group 0 and item 2, so this waits for the same key
        // to be marked open.
        await(() -> lift.keysByGate.get(0).get(2).isOpen());
        Dialog shown = ShadowDialog.getLatestDialog();
        // A fail dialog would carry text_btn. The check passes when there is no dialog, when it is
        // not showing, or when it has no such button.
        assertTrue(shown == null || !shown.isShowing() || shown.findViewById(R.id.text_btn) == null);
    }

    /**
     * From the service tab's 室内机: a unit added by its code is listed, its chat shows and keeps the unit's reply,
     * and once its remote desktop has closed the home again hears a door opened from the key tab.
     */
    @Test
    public void unitFromTheServiceTabChatsAndGivesTheHomeBack() {
        signIn();
        ZGHomeActivity home = start(ZGHomeActivity.class);
        startMqtt();
        serviceItem(home, "室内机");
        next(UnitActivity.class).findViewById(R.id.text_bar_right).performClick();
        AddUnitActivity add = next(AddUnitActivity.class);
        add.onScanQRCodeSuccess("PAD0101");
        await(add::isFinishing);
        serviceItem(home, "室内机");
        View unit = row(row(next(UnitActivity.class).findViewById(R.id.recyclerView), 0).findViewById(R.id.item_group_recycler), 0);
        assertEquals("1栋 - 1-0101 > 1-0101", ((TextView) unit.findViewById(R.id.text_name)).getText().toString());

        unit.findViewById(R.id.tv_controlmore).performClick();
        Intent detail = nextIntent(UnitDetailActivity.class);
        UnitDetailActivity chat = start(UnitDetailActivity.class, detail);
        // The pauses let the chat screen settle before sending, and later let the reply arrive and
        // be stored.
        idle(600);
        ((EditText) chat.findViewById(R.id.chatInput)).setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        await(() -> texts(chat.findViewById(R.id.chatRecyclerView)).contains("已收到：你好|"));
        idle(300);
        // A second chat screen is started with the same intent, so the reply found in its third
        // row must be one the app kept.
        UnitDetailActivity again = start(UnitDetailActivity.class, detail);
        idle(600);
        assertTrue(texts(row(again.findViewById(R.id.chatRecyclerView), 2)).contains("已收到：你好|"));

        unit.findViewById(R.id.tv_control).performClick();
        ActivityController<RemoteDesktopActivity> desktop = Robolectric.buildActivity(RemoteDesktopActivity.class, nextIntent(RemoteDesktopActivity.class)).setup();
        desktop.get().findViewById(R.id.tv_close).performClick();
        assertTrue(desktop.get().isFinishing());
        // The desktop is paused, stopped and destroyed so that its teardown runs. Only then is the
        // home expected to hear the door event again.
        desktop.pause().stop().destroy();
        RadioGroup tabs = home.findViewById(R.id.radio_group);
        tabs.check(tabs.getChildAt(0).getId());
        idle(10);
        // events.seen collects bus events as "type:data" strings, and the key tab's door open must
        // add one for GATE0001.
        Events events = new Events();
        EventBus.getDefault().register(events);
        ((View) withText(home.findViewById(R.id.recy_keys), "北门").getParent()).findViewById(R.id.img_key_bg).performClick();
        await(() -> events.seen.contains("30001:GATE0001"));  // the unit's openDoorSuccess, heard by the home's listener again
        EventBus.getDefault().unregister(events);
        // The unit is unbound through the client so the bound unit does not stay on the server
        // after this test.
        call(l -> ZghlMClient.getInstance().deleteUnit(((GateInfo) detail.getSerializableExtra("gate_info")).getUid(), l));
    }

    /** Remote desktop: the unit sends frames of its screen until the desktop is closed; a tap goes back in the frame's pixels. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void remoteDesktopShowsTheUnitsFrames() throws Exception {
        // The unit row's tv_control opens the remote desktop for the bound unit.
        unitRow().findViewById(R.id.tv_control).performClick();
        RemoteDesktopActivity desk = next(RemoteDesktopActivity.class);
        ImageView screen = desk.findViewById(R.id.remote_view);
        await(() -> screen.getDrawable() != null);
        // Frames are 320 pixels wide. A tap at the view's centre must come back as (160, 90),
        // which puts the frame at 320 by 180.
        assertEquals(320, ((BitmapDrawable) screen.getDrawable()).getBitmap().getWidth());

        MqttInfo info = ZghlMClient.getInstance().getMqttInfo();
        MqttConnectOptions login = new MqttConnectOptions();
        login.setUserName(info.username);
        login.setPassword(info.password.toCharArray());
        // The test connects its own MQTT client, named "unit", with the app's credentials. It
        // subscribes to zghl_door/# so that it sees what the app publishes toward the unit.
        MqttClient unit = new MqttClient("tcp://127.0.0.1:" + server.mqttPort(), "unit", new MemoryPersistence());
        unit.connect(login);
        List<String> taps = new CopyOnWriteArrayList<>();
        unit.subscribe("zghl_door/#", (topic, m) -> taps.add(new String(m.getPayload(), UTF_8)));
        // The wait for layout keeps the tap from landing at (0, 0) of a view that has not been
        // measured.
        await(() -> screen.getHeight() > 0);
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
        await(() -> taps.stream().anyMatch(t -> t.contains("screen_control_click")));
        unit.disconnect();
        String tap = taps.stream().filter(t -> t.contains("screen_control_click")).findFirst().get();
        // The tap is nested: the payload's "m" object carries "msg", itself a JSON string with x
        // and y.
        JSONObject touch = JSON.parseObject(JSON.parseObject(tap).getJSONObject("m").getString("msg"));
        // A tolerance of one pixel absorbs rounding in the scaling from view to frame.
        assertEquals(160, touch.getFloatValue("x"), 1);
        assertEquals(90, touch.getFloatValue("y"), 1);
        desk.findViewById(R.id.tv_close).performClick();
        // The listener is set only after the close, so over the next 1200 ms no
        // screen_control_show may be delivered.
        List<String> after = heard();
        idle(1200);
        assertFalse(after.toString(), after.contains("screen_control_show"));
        call(l -> ZghlMClient.getInstance().deleteUnit(((GateInfo) desk.getIntent().getSerializableExtra("gate_info")).getUid(), l));
    }

    /** Unit chat: a picked video goes to the unit in 1 MB chunks, and the unit answers what it got. */
    @Test
    public void videoSentInTheChatReachesTheUnit() throws Exception {
        unitRow().findViewById(R.id.tv_controlmore).performClick();
        UnitDetailActivity chat = next(UnitDetailActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.tv_sendvoice).performClick();
        // The click starts a picker activity, and its intent is kept so that the result can be
        // answered to it.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Gallery.video = File.createTempFile("clip", ".mp4");
        // The clip is 1024 × 1024 bytes of zeros, which the unit reports back as 1024 KB.
        Files.write(Gallery.video.toPath(), new byte[1024 * 1024]);
        Robolectric.setupContentProvider(Gallery.class, "media");
        List<String> heard = heard();
        // The picker's result is delivered as if the user had chosen video 1 from the gallery.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
        await(() -> heard.toString().contains("已收到视频：1024 KB"));
        call(l -> ZghlMClient.getInstance().deleteUnit(((GateInfo) chat.getIntent().getSerializableExtra("gate_info")).getUid(), l));
    }

    /** The bound unit's row on the unit list, with home and MQTT running. */
    private static View unitRow() {
        // The order is sign-in, bind the unit, start the home, then start MQTT. After that the
        // unit list is opened and its first grouped row is returned.
        signIn();
        addUnit();
        start(ZGHomeActivity.class);
        startMqtt();
        UnitActivity units = start(UnitActivity.class);
        return row(row(units.findViewById(R.id.recyclerView), 0).findViewById(R.id.item_group_recycler), 0);
    }

    /** What the MQTT link hands the app from now on, as type and data. */
    private static List<String> heard() {
        // The list is copy-on-write because MQTT messages may append to it while await reads it
        // from the test thread.
        List<String> heard = new CopyOnWriteArrayList<>();
        // Each message adds two entries, the type and then the data, so the list alternates
        // between them.
        ZghlMClient.getInstance().setMqttListener(new ZghlMqttListener() {
            @Override
            public void onReceiveMessage(String type, String data) {
                heard.add(type);
                heard.add(data);
            }

            @Override
            public void onConnectionStateChange(boolean connected, String msg) {
            }
        });
        return heard;
    }

    /** The gallery's row of the picked video: its file. */
    public static class Gallery extends ContentProvider {
        /**
         * The test sets this field before registering the provider, and query reads it.
         */
        static File video;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns one row with one DATA column, the video's file path, whatever
            // the URI or selection.
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            rows.addRow(new Object[]{video.getPath()});
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Taps the service tab's item of that name. */
    private static void serviceItem(ZGHomeActivity home, String name) {
        RadioGroup tabs = tabs(home);
        // Child 1 of the tab group is the service tab.
        tabs.check(tabs.getChildAt(1).getId());
        // The service list fills asynchronously, so the test waits until an item with that text
        // exists before tapping it.
        await(() -> withText(home.findViewById(R.id.recy_service), name) != null);
        tap(home.findViewById(R.id.recy_service), name);
    }

    /** The room's indoor unit PAD0101, bound as the add-unit screen binds it. */
    static void addUnit() {
        // The map matches what the add-unit screen sends: gate_guid is the scanned code, and
        // room_uid is the default room R0101.
        Map<String, String> pad = new HashMap<>();
        pad.put("gate_name", "1-0101");
        pad.put("gate_guid", "PAD0101");
        pad.put("room_uid", "R0101");
        call(l -> ZghlMClient.getInstance().addUnit(pad, l));
    }
}
