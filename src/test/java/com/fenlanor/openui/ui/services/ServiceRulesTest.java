package com.fenlanor.openui.ui.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.R;
import com.fenlanor.openui.ui.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceRulesTest extends Screens {
    static final String TENANT = "13800000002";

    /** Hides Screens.startServer: the seed gets a tenant of room 1-0102, and an open of room 1-0101 two months ago. */
    @BeforeClass
    public static void startServer() {
        startServer(seed -> {
            seed.getJSONArray("users").add(JSON.parseObject("{uid:'U1009',user_phone:'"
                    + TENANT + "',user_realname:'赵六',created_at:'1700000000',code:'" + CODE + "',rooms:[{room:'R0102',ur_identity:'3',"
                    + "ur_default_room:'Y',ur_expired:'4102415999',ur_dnd:'N',ur_transfer_phone:''}]}"));
            seed.put("records", JSON.parseArray("[{uid:'L0',room:'R0101',created_at:" + (System.currentTimeMillis() / 1000 - 60 * 86400)
                    + ",capture_type_txt:'手机开门',gate_name:'北门',small_thumb:'',origin_thumb:''}]"));
        });
    }

    /** Door records: the open of two months ago lists under 近三个月, and goes when 近一个月 has none. */
    @Test
    public void doorRecordFilterWithNoOpensEmptiesTheList() {
        signIn();
        DoorRecordActivity screen = start(DoorRecordActivity.class);
        RecyclerView list = screen.findViewById(R.id.recy_door_record);
        for (int filter : new int[]{R.id.popu_view2, R.id.popu_view1}) {
            screen.findViewById(R.id.text_bar_right).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(filter).performClick();
            await(() -> list.getAdapter().getItemCount() == (filter == R.id.popu_view2 ? 1 : 0));
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_empty).getVisibility());
    }

    /** Only the owner manages the room: a tenant gets no transfer edit, and the residents list is refused. */
    @Test
    public void tenantCannotManageTheRoom() {
        call(l -> ZghlMClient.getInstance().login(TENANT, CODE, l));
        call(l -> ZghlMClient.getInstance().freshMainData(l));
        assertEquals(View.GONE, start(CallTransferActivity.class).findViewById(R.id.text_bar_right).getVisibility());
        AuthManageActivity list = start(AuthManageActivity.class);
        await(() -> "仅业主可管理授权".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_doorlockmanager).getVisibility());
    }

    /** The owner may authorise accredit_number residents; at the cap the add button opens nothing. */
    @Test
    public void addingStopsAtTheAccreditNumber() {
        signIn();
        for (int i = 0; i < 5; i++) {
            Map<String, String> resident = new HashMap<>();
            resident.put("identity", "2");
            resident.put("expired", "" + (System.currentTimeMillis() / 1000 + 30 * 86400));
            resident.put("phone", "1390000001" + i);
            resident.put("user_name", "住户" + i);
            resident.put("country_code", "86");
            call(l -> ZghlMClient.getInstance().addOauth(resident, l));
        }
        AuthManageActivity list = start(AuthManageActivity.class);
        await(() -> list.<androidx.recyclerview.widget.RecyclerView>findViewById(R.id.recy_doorlockmanager).getAdapter().getItemCount() == 5);
        list.findViewById(R.id.text_bar_right).performClick();
        idle(10);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** A transfer number must have 8 to 12 digits: a shorter one shows the error and is not saved. */
    @Test
    public void transferPhoneOfWrongLengthIsRefused() {
        signIn();
        CallTransferActivity screen = start(CallTransferActivity.class);
        screen.findViewById(R.id.text_bar_right).performClick();
        ((EditText) screen.findViewById(R.id.ed_phone)).setText("1234567");
        screen.findViewById(R.id.text_bar_right).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_phone_error).getVisibility());
        idle(200);
        assertEquals("", ZghlMClient.getInstance().getTransferPhone());
    }

    /** The visitor SMS needs an 11-digit number starting with 1; another is refused in the dialog. */
    @Test
    public void visitorSmsNeedsAMobileNumber() {
        signIn();
        VisitorPassCodeActivity screen = start(VisitorPassCodeActivity.class);
        screen.findViewById(R.id.text_send).performClick();
        ((EditText) inDialog(R.id.et_dialog_service_phone_number)).setText("23900000002");
        clickInDialog(R.id.bt_dialog_service_send);
        await(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A lift call nobody answers within 6 s shows the timeout dialog. */
    @Test
    public void unansweredLiftCallTimesOut() {
        signIn();
        LiftActivity lift = start(LiftActivity.class);
        row(row(lift.findViewById(R.id.recyclerView), 0).findViewById(R.id.item_group_recycler), 0).findViewById(R.id.img_lift_up).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("呼梯超时，请重试", ((TextView) inDialog(R.id.text_msg)).getText().toString());
    }

    /** Binding a unit that is bound already leaves the add screen open with the server's reason. */
    @Test
    public void unitBoundAlreadyIsRefused() {
        signIn();
        ServiceScreensTest.addUnit();
        AddUnitActivity add = start(AddUnitActivity.class);
        add.onScanQRCodeSuccess("PAD0101");
        await(() -> "该设备已绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }

    /** Bluetooth open with no door device nearby: discovery ends, the screen says so and offers a retry. */
    @Test
    public void bluetoothWithoutADoorDeviceSaysSo() {
        BluetoothOpenDoorActivity screen = start(BluetoothOpenDoorActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(text(screen, R.id.clientSendEditText).contains("未找到门禁蓝牙设备"));
        assertTrue(screen.findViewById(R.id.clientSendMsgBtn).isEnabled());
    }

    /** The door device gets the door password and its "ok" opens; an answer that names a class is not read. */
    @Test
    public void bluetoothDoorGetsThePasswordAndOnlyTextIsRead() throws Exception {
        signIn();
        BluetoothOpenDoorActivity screen = start(BluetoothOpenDoorActivity.class);
        BluetoothSocket door = Shadow.newInstanceOf(BluetoothSocket.class);
        screen.handler.obtainMessage(2, door).sendToTarget();
        idle(10);
        assertEquals(ZghlMClient.getInstance().getDoorPassword(), new ObjectInputStream(shadowOf(door).getOutputStreamSink()).readObject());
        ObjectOutputStream answer = new ObjectOutputStream(shadowOf(door).getInputStreamFeeder());
        answer.writeObject("ok");
        answer.flush();
        await(() -> text(screen, R.id.clientSendEditText).contains("开门成功"));

        BluetoothSocket other = Shadow.newInstanceOf(BluetoothSocket.class);
        screen.handler.obtainMessage(2, other).sendToTarget();
        idle(10);
        answer = new ObjectOutputStream(shadowOf(other).getInputStreamFeeder());
        answer.writeObject(new Date());
        answer.flush();
        await(() -> !screen.getConnectedThread().isAlive());
        idle(10);
        assertFalse(text(screen, R.id.clientSendEditText).contains("无开门权限"));
    }

    /** Pairing is confirmed without asking only for the door device that the door screen chose. */
    @Test
    public void pairingIsConfirmedOnlyForTheChosenDoorDevice() {
        BluetoothOpenDoorActivity screen = start(BluetoothOpenDoorActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        BluetoothDevice stranger = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        assertFalse(pairingConfirmed(screen, stranger));
        BluetoothDevice door = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(door).setName("acs-door");
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, door));
        idle(10);
        assertTrue(pairingConfirmed(screen, door));
    }

    /** Sends the system's pairing request for device; true when the app's receiver took it (aborted it). */
    private static boolean pairingConfirmed(BluetoothOpenDoorActivity screen, BluetoothDevice device) {
        boolean[] passedOn = new boolean[1];
        screen.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        passedOn[0] = !getAbortBroadcast();
                    }
                }, null, 0, null, null);
        idle(10);
        return !passedOn[0];
    }
}
