/*
 * Drives the lock screens end to end under Robolectric. Each test creates its own lock on the
 * server through the client calls the app uses, opens a screen with that lock as the "key" extra,
 * clicks through the flow and checks both the views and the server's stored items. Class setup
 * seeds a lock owned by another user and granted to PHONE. Before each test, location permission
 * is granted, the Bluetooth adapter is enabled and a user is signed in. Lock SDK results are
 * injected through BleLockManager's eventDispatcher, and asynchronous work is awaited by polling
 * views, toasts, dialogs or finishing state.
 */
package com.fenlanor.bluetoothlock.locks;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.event.EventDispatcher;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.ui.Screens;
import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screens against the replacement server, with the lock SDK stand-in: no lock is in
 * reach, so every Bluetooth step ends in its error path and the server keeps its state.
 */
public class LockScreensTest extends Screens {
    /** A neighbour's lock shared with the signed-in user (who is not its manager). */
    private static final String SHARED = "LKSHARED";

    /** Hides Screens.startServer: the server starts with the shared lock in its seed. */
    @BeforeClass
    public static void startServer() {
        // The seed fills server tables by name; the lock and its grant share the SHARED id, which
        // is how key(null) finds it, and la_phone is the signed-in user's PHONE.
        startServer(s -> {
            s.put("locks", JSON.parseArray("[{uid:'" + SHARED + "',lock_uid:'" + SHARED + "',owner:'U2002',lock_name:'S900',"
                    + "lock_alias:'Neighbour',lock_mac:'AA:00:00:00:09:00',lock_key:'k',aes_key_str:'a',lock_admin_pwd:'p',lock_version:'5.3.2.1.1'}]"));
            s.put("lock_auth", JSON.parseArray("[{uid:'LA1',lock_id:'" + SHARED + "',la_phone:'" + PHONE + "',la_type:'1'}]"));
        });
    }

    @Before
    public void signedInWithBluetooth() {
        // Location permission and an enabled adapter are set before signing in, so every test
        // starts signed in with Bluetooth on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        signIn();
    }

    /** A lock of the user: posted as the add screen posts it, then handed out as the lock manager does (AppCallbacks). */
    private static BluetoothLockBean lock(String mac) {
        // The lock name is "S" plus the MAC's last two characters, e.g. AA:00:00:00:02:01 gives
        // S01, which managerRenamesLock reads back.
        lock("S" + mac.substring(mac.length() - 2), mac);
        return key(mac);
    }

    /** The lock with this MAC (null: the shared lock) among the user's locks of all keys, as the lock manager hands it out. */
    private static BluetoothLockBean key(String mac) {
        // Fetches all keys through call and scans lock_list.children; it returns null when no lock
        // matches, which the tests use to show a lock was removed or never saved.
        JSONObject all = JSON.parseObject(call(l -> ZghlMClient.getInstance().getAllKeys(l)));
        for (BluetoothLockBean key : all.getJSONObject("lock_list").getJSONArray("children").toJavaList(BluetoothLockBean.class)) {
            if (mac == null ? SHARED.equals(key.getLock_uid()) : mac.equals(key.getLock_mac())) return key;
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> screen, BluetoothLockBean lock) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("key", lock));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void awaitToast(int id) {
        // Only the latest toast is compared, so an earlier matching toast that was followed by
        // another one doesn't end the wait.
        await(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Posts as the screens do after the lock accepted the change; returns the server's list of the lock's items. */
    private static JSONArray post(String url, BluetoothLockBean lock, String... fields) {
        Map<String, String> map = new HashMap<>();
        map.put("lock_id", lock.getLock_uid());
        // fields alternate name and value, so fields[0] is a name and fields[1] its value; an odd
        // count throws at fields[i + 1], and a pair named lock_id overrides the lock's uid.
        for (int i = 0; i < fields.length; i += 2) map.put(fields[i], fields[i + 1]);
        call(l -> ZghlMClient.getInstance().okGoPOST(map, url, l));
        return items(url, lock);
    }

    private static JSONArray items(String url, BluetoothLockBean lock) {
        // GETs url/lock_uid and returns its data array, the list the server holds for that lock.
        return JSON.parseObject(call(l -> ZghlMClient.getInstance().okGoGET(new HashMap<>(), url + "/" + lock.getLock_uid(), l))).getJSONArray("data");
    }

    /** The intent as the system hands it on: the extras go through a parcel, so the screen gets its own copy of the lock. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding to 0 lets createFromParcel read from the start what writeToParcel wrote.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Waits for a dialog with this view to show (BaseDialog shows from a posted task). */
    private static void awaitDialog(int id) {
        // The view is looked for in the latest dialog only, so an earlier dialog still open
        // doesn't end the wait.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
    }

    private static void confirm() {
        // The unbind, rename and delete prompts in these tests all use this confirm button id.
        clickInDialog(R.id.bt_dialog_allkey_det_confirm);
    }

    private static void pick(View dateButton, int year, int month, int day) {
        // The date button opens a DatePickerDialog, and its OK is followed by a TimePickerDialog
        // that is always set to 10:00. month is zero-based as in DatePicker, so 0 is January,
        // which the share test reads back as 2030-01-01. idle(10) after each OK lets the next
        // dialog show.
        dateButton.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /** Scan list: a lock not in setting mode offers the hint dialog; once it shows setting mode, binding it fails at the lock and nothing is saved. */
    @Test
    public void addLockListsScannedLocksAndBindingFailsWithoutTheLock() {
        AddIntelligenceDoorActivity add = start(AddIntelligenceDoorActivity.class);
        EventDispatcher sdk = BleLockManager.getInstance(add).eventDispatcher;
        RecyclerView list = add.findViewById(R.id.recy_addintelligencedoor);
        // The last argument false is the lock not being in setting mode, so tapping its row only
        // offers the hint dialog.
        sdk.onFoundDevice(new ExtendedBluetoothDevice("S101", "AA:00:00:00:01:01", false));
        await(() -> add.findViewById(R.id.empty_addintelligencedoor).getVisibility() == View.GONE);
        row(list, 0).findViewById(R.id.item_addintdoor).performClick();
        awaitDialog(R.id.bt_dialog_addlock_confirm);

        // The same MAC found again, now in setting mode, updates the existing row instead of
        // adding one, as the count of 1 checks.
        sdk.onFoundDevice(new ExtendedBluetoothDevice("S101", "AA:00:00:00:01:01", true));
        idle(10);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.item_addintdoor).performClick();
        awaitToast(R.string.bluetoothconnectionfailure);
        assertFalse(add.isFinishing());
        // No next activity, an empty offline queue and no lock on the server together show that
        // the failed bind left nothing behind.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(new DbService_NoNet(add).getNoNetRequestList().isEmpty());
        assertNull(key("AA:00:00:00:01:01"));
    }

    /** The manager renames the lock: the server keeps the alias and the settings screen shows it (14005). */
    @Test
    public void managerRenamesLock() {
        // The name starts as S01, from the MAC passed to lock; the rename goes through the name
        // screen's right bar button and the confirm dialog.
        LockSettingActivity settings = open(LockSettingActivity.class, lock("AA:00:00:00:02:01"));
        assertEquals("S01", text(settings, R.id.lockset_lockname_tv));
        settings.findViewById(R.id.lockset_lockname).performClick();
        LockSettingNameActivity name = next(LockSettingNameActivity.class);
        ((EditText) name.findViewById(R.id.lockset_edit_lockname)).setText("Front door");
        name.findViewById(R.id.text_bar_right).performClick();
        confirm();
        await(name::isFinishing);
        // The settings screen, still open, shows the new alias, so it updates from the rename's
        // result without being reopened.
        assertEquals("Front door", text(settings, R.id.lockset_lockname_tv));
        assertEquals("Front door", key("AA:00:00:00:02:01").getLock_alias());
    }

    /** A keypad password the lock took shows when the settings are opened again from the lock's page (14003). */
    @Test
    public void newKeypadPasswordShowsWhenTheSettingsOpenAgain() {
        LockMainActivity page = open(LockMainActivity.class, lock("AA:00:00:00:02:02"));
        page.findViewById(R.id.lockmain_setting).performClick();
        // Parcelling gives the settings screen its own copy of the lock, so the new password can
        // show on the later visit only if the lock's page took it itself, not through a shared
        // object.
        start(LockSettingActivity.class, parcelled(nextIntent(LockSettingActivity.class))).findViewById(R.id.lockset_lockpwd).performClick();
        // This screen's right bar button opens another LockSettingPwdActivity, and the password is
        // typed into that one.
        next(LockSettingPwdActivity.class).findViewById(R.id.text_bar_right).performClick();
        LockSettingPwdActivity edit = next(LockSettingPwdActivity.class);
        ((EditText) edit.findViewById(R.id.lockset_pwd)).setText("246810");
        edit.findViewById(R.id.text_bar_right).performClick();
        // The lock's acceptance is injected as the SDK callback with the same password, which lets
        // the edit screen finish.
        BleLockManager.getInstance(edit).eventDispatcher.onSetAdminKeyboardPassword(null, "246810", Error.SUCCESS);
        await(edit::isFinishing);

        page.findViewById(R.id.lockmain_setting).performClick();
        next(LockSettingActivity.class).findViewById(R.id.lockset_lockpwd).performClick();
        assertEquals("246810", text(next(LockSettingPwdActivity.class), R.id.lockset_pwd));
        // A full back press, down then up, must finish the lock's page.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    /** Unbinding: the manager must reset the lock first (fails, the lock stays); a user it was shared with only drops the grant. */
    @Test
    public void unbindResetsTheLockForTheManagerAndOnlyDropsTheGrantOtherwise() {
        LockSettingActivity own = open(LockSettingActivity.class, lock("AA:00:00:00:03:01"));
        // For the manager the right bar button starts a reset of the lock; with no lock found it
        // toasts, and both the screen and the server's lock remain.
        own.findViewById(R.id.text_bar_right).performClick();
        confirm();
        awaitToast(R.string.canotfinddevice);
        assertFalse(own.isFinishing());
        assertNotNull(key("AA:00:00:00:03:01"));

        BluetoothLockBean shared = key(null);
        LockSettingActivity other = open(LockSettingActivity.class, shared);
        // The rename row is hidden for a user who is not the lock's manager.
        assertEquals(View.GONE, other.findViewById(R.id.lockset_lockname).getVisibility());
        other.findViewById(R.id.text_bar_right).performClick();
        confirm();
        await(other::isFinishing);
        assertEquals(string(R.string.lcokunbundling_succ), ShadowToast.getTextOfLatestToast());
        // Unbinding the shared lock only drops the grant on the server, after which the lock is no
        // longer among the user's keys.
        assertNull(key(null));
    }

    /** A temporary password needs the lock: without it the screen reports the lock as not found and nothing reaches the server. */
    @Test
    public void temporaryPasswordStopsWhenTheLockIsNotFound() {
        BluetoothLockBean lock = lock("AA:00:00:00:04:01");
        PasswordActivity password = open(PasswordActivity.class, lock);
        password.findViewById(R.id.password_btn).performClick();
        awaitToast(R.string.canotfinddevice);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The server's password list stays empty, so nothing was saved without the lock.
        assertTrue(items(ApiConfig.getPasswordUrl(), lock).isEmpty());
    }

    /** Records (from the password screen): newest first with type and validity; deleting needs the lock, so the row stays. */
    @Test
    public void passwordRecordsListAndDeleteNeedsTheLock() {
        BluetoothLockBean lock = lock("AA:00:00:00:05:01");
        post(ApiConfig.getPasswordUrl(), lock, "lp_type", "1", "lp_expired", "2030-01-01 23:59", "lp_password", "111111");
        // Posted second, this record is the newer one and must head the list.
        post(ApiConfig.getPasswordUrl(), lock, "lp_type", "2", "lp_expired", "2030-01-02 23:59", "lp_password", "222222");
        open(PasswordActivity.class, lock).findViewById(R.id.text_bar_right).performClick();
        PasswordRecordActivity records = next(PasswordRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recy_doorlockmanager);
        View newest = row(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("222222", ((TextView) newest.findViewById(R.id.item_passwordrecord_pwd)).getText().toString());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The shown validity runs from today to the date part of lp_expired, e.g. "2030-01-02
        // 23:59" shows as 2030-01-02; today is computed here so the check holds on any day.
        assertEquals(today + " 至 2030-01-02", ((TextView) newest.findViewById(R.id.item_passwordrecord_date)).getText().toString());

        // A long press on the row opens the delete prompt; deleting needs the lock, so it fails
        // and the server keeps both records.
        newest.findViewById(R.id.item_passwordrecord_relat).performLongClick();
        confirm();
        awaitToast(R.string.deletefail);
        assertEquals(2, items(ApiConfig.getPasswordUrl(), lock).size());
    }

    /** Sharing to a phone: added from the list's "+" (permanent), added again (timed) gets 1095, confirming resends as an update. */
    @Test
    public void shareLockToPhoneAndUpdateAnExistingGrant() {
        BluetoothLockBean lock = lock("AA:00:00:00:06:01");
        AuthorizationActivity grants = open(AuthorizationActivity.class, lock);
        RecyclerView list = grants.findViewById(R.id.recy_doorlockmanager);
        // Round 0 adds a permanent grant with the switch left as it is; round 1 shares to the same
        // phone with dates, gets the existing-grant reply and confirms to resend as an update.
        for (int round = 0; round < 2; round++) {
            grants.findViewById(R.id.text_bar_right).performClick();
            AuthorizetonAddActivity add = next(AuthorizetonAddActivity.class);
            ((EditText) add.findViewById(R.id.fingadd_edit)).setText("13900000006");
            if (round == 1) {
                ((Switch) add.findViewById(R.id.fingadd_status)).setChecked(false);
                // With the switch off, the grant takes the start and end dates picked here.
                pick(add.findViewById(R.id.fingadd_effective_date_start), 2030, 0, 1);
                pick(add.findViewById(R.id.fingadd_effective_date_end), 2030, 0, 2);
                add.findViewById(R.id.fingadd_btn).performClick();
                awaitDialog(R.id.bt_dialog_confirm);
                clickInDialog(R.id.bt_dialog_confirm);
            } else {
                add.findViewById(R.id.fingadd_btn).performClick();
            }
            await(add::isFinishing);
        }
        // Waits until the list shows the updated dates, since it reloads only after the add screen
        // finishes.
        await(() -> "2030-01-01 至 2030-01-02".equals(((TextView) row(list, 0).findViewById(R.id.item_doorroom_date)).getText().toString()));
        View grant = row(list, 0);
        // Still one row: the update replaced the grant, and a validity starting in 2030 reads as
        // not yet effective.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("13900000006", ((TextView) grant.findViewById(R.id.item_doorroom_name)).getText().toString());
        assertEquals(string(R.string.tobeeffective), ((TextView) grant.findViewById(R.id.item_doorroom_state)).getText().toString());
    }

    /** A grant's detail (from its row) deletes it; the list reloads empty (14006). */
    @Test
    public void deleteAGrantFromItsDetail() {
        BluetoothLockBean lock = lock("AA:00:00:00:07:01");
        // A grant whose validity ended in 2020 must show the expired state.
        post(ApiConfig.getAuthorizationUrl(), lock, "la_phone", "13900000007", "la_type", "2", "la_stime", "2020-01-01 08:00", "la_etime", "2020-01-02 08:00");
        AuthorizationActivity grants = open(AuthorizationActivity.class, lock);
        View grant = row(grants.findViewById(R.id.recy_doorlockmanager), 0);
        assertEquals(string(R.string.expired), ((TextView) grant.findViewById(R.id.item_doorroom_state)).getText().toString());
        grant.performClick();
        AuthorizationDetailActivity detail = next(AuthorizationDetailActivity.class);
        assertEquals("13900000007", text(detail, R.id.fingdetail_name));
        assertEquals("2020-01-01 08:00", text(detail, R.id.fingdetail_effective_tv_start));
        detail.findViewById(R.id.text_bar_right).performClick();
        confirm();
        await(detail::isFinishing);
        // The list reloads after the detail finishes and shows its empty view once the server's
        // list is empty.
        await(() -> grants.findViewById(R.id.empty_doorlockmanager).getVisibility() == View.VISIBLE);
        assertTrue(items(ApiConfig.getAuthorizationUrl(), lock).isEmpty());
    }

    /** Open-door records: reading the lock's log fails, the server's records (uploaded in any order) are listed newest first with the date once per day. */
    @Test
    public void openDoorRecordsListServerRecordsByDay() {
        BluetoothLockBean lock = lock("AA:00:00:00:08:01");
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 0);
        // created_at is in epoch seconds, and this record is an hour later than the one posted
        // after it, so the list must sort by created_at, not by upload order.
        post(ApiConfig.getOpenRecordUrl(), lock, "lr_type", "4", "lr_remark", PHONE, "created_at", "" + (at.getTimeInMillis() / 1000 + 3600));
        post(ApiConfig.getOpenRecordUrl(), lock, "lr_type", "2", "lr_remark", "123456", "created_at", "" + at.getTimeInMillis() / 1000);
        OpenDoorRecordActivity records = open(OpenDoorRecordActivity.class, lock);
        RecyclerView list = records.findViewById(R.id.recy_doorlockmanager);
        View newest = row(list, 0), older = row(list, 1);
        // Only the first row of a day shows the date; the older row from the same day hides
        // text_time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(at.getTime()), ((TextView) newest.findViewById(R.id.text_time)).getText().toString());
        // Each row shows the time as HH:mm followed by the open-method string for lr_type; type 4
        // gives the fingerprint string, and type 2 gives the password string with the remark shown
        // as the name.
        assertEquals("11:00 " + string(R.string.openlock_finger), ((TextView) newest.findViewById(R.id.text_msg)).getText().toString());
        assertEquals(View.GONE, older.findViewById(R.id.text_time).getVisibility());
        assertEquals("10:00 " + string(R.string.openlock_pwd), ((TextView) older.findViewById(R.id.text_msg)).getText().toString());
        assertEquals("123456", ((TextView) older.findViewById(R.id.text_name)).getText().toString());
    }

    /** Fingerprints of a lock: "+" starts the add flow, which reaches the lock and stops on its error; one stored as the add flow stores it shows once 14001 comes and opens its detail, whose delete needs the lock. */
    @Test
    public void fingerprintListAddAndDetail() {
        BluetoothLockBean lock = lock("AA:00:00:00:09:01");
        FingerListActivity fingers = open(FingerListActivity.class, lock);
        // The list starts empty; the add flow walks three screens to the lock step, which toasts
        // that the lock was not found, and the server still has no fingerprint.
        await(() -> fingers.findViewById(R.id.empty_doorlockmanager).getVisibility() == View.VISIBLE);
        fingers.findViewById(R.id.text_bar_right).performClick();
        FingerAddActivity add = next(FingerAddActivity.class);
        ((EditText) add.findViewById(R.id.fingadd_edit)).setText("Thumb");
        add.findViewById(R.id.fingadd_btn).performClick();
        next(FingerAddStartActivity.class).findViewById(R.id.fingerstart_btn).performClick();
        next(FingerAddSetActivity.class);
        awaitToast(R.string.canotfinddevice);
        assertTrue(items(ApiConfig.getApiUrl(), lock).isEmpty());

        post(ApiConfig.getApiUrl(), lock, "lf_name", "Index", "lf_data", "3", "lf_type", "2", "lf_stime", "2030-01-01 10:00", "lf_etime", "2030-01-02 10:00");
        // Posting event code 14001 makes the open list reload from the server, which now holds the
        // posted fingerprint.
        EventBus.getDefault().post(new EventBusBean<>(0, 14001, ""));
        View row = row(fingers.findViewById(R.id.recy_doorlockmanager), 0);
        assertEquals("Index", ((TextView) row.findViewById(R.id.item_doorroom_name)).getText().toString());
        assertEquals("2030-01-01 10:00 至 2030-01-02 10:00", ((TextView) row.findViewById(R.id.item_doorroom_date)).getText().toString());
        row.performClick();
        FingerDetailActivity detail = next(FingerDetailActivity.class);
        assertEquals("Index", text(detail, R.id.fingdetail_name));
        assertEquals("2030-01-02 10:00", text(detail, R.id.fingdetail_effective_tv_end));
        detail.findViewById(R.id.text_bar_right).performClick();
        confirm();
        awaitToast(R.string.canotfinddevice);
        // Deleting needs the lock, so the detail stays open and the server keeps the fingerprint.
        assertFalse(detail.isFinishing());
        assertEquals(1, items(ApiConfig.getApiUrl(), lock).size());
    }

    /** IC cards of a lock: "+" starts the add flow, which stops at the lock; a stored card shows once 14002 comes and opens its detail, whose delete needs the lock. */
    @Test
    public void icCardListAddAndDetail() {
        BluetoothLockBean lock = lock("AA:00:00:00:10:01");
        ICcardListActivity cards = open(ICcardListActivity.class, lock);
        await(() -> cards.findViewById(R.id.empty_doorlockmanager).getVisibility() == View.VISIBLE);
        cards.findViewById(R.id.text_bar_right).performClick();
        ICcardAddActivity add = next(ICcardAddActivity.class);
        ((EditText) add.findViewById(R.id.fingadd_edit)).setText("Blue card");
        add.findViewById(R.id.fingadd_btn).performClick();
        next(ICcardSetActivity.class);
        awaitToast(R.string.canotfinddevice);
        assertTrue(items(ApiConfig.getIcCardUrl(), lock).isEmpty());

        post(ApiConfig.getIcCardUrl(), lock, "li_name", "Red card", "li_card", "123456789", "li_type", "1");
        // Event code 14002 plays the same role for the card list.
        EventBus.getDefault().post(new EventBusBean<>(0, 14002, ""));
        View row = row(cards.findViewById(R.id.recy_doorlockmanager), 0);
        // A card stored with li_type 1 shows as permanent in the list, and its detail hides the
        // validity block.
        assertEquals(string(R.string.permanentalways), ((TextView) row.findViewById(R.id.item_doorroom_date)).getText().toString());
        row.performClick();
        ICcardDetailActivity detail = next(ICcardDetailActivity.class);
        assertEquals("Red card", text(detail, R.id.fingdetail_name));
        assertEquals(View.GONE, detail.findViewById(R.id.fingdetail_effective_lin).getVisibility());
        detail.findViewById(R.id.text_bar_right).performClick();
        confirm();
        awaitToast(R.string.canotfinddevice);
        // As with fingerprints, the failed delete leaves the detail open and the card on the
        // server.
        assertFalse(detail.isFinishing());
        assertEquals(1, items(ApiConfig.getIcCardUrl(), lock).size());
    }
}
