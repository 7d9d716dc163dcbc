/*
 * Connects the community screens to the Bluetooth lock module through static hooks. These start
 * the lock SDK, check and request Bluetooth, start the add-lock flow, post a refresh event, add
 * the key tab and set the AppState session flags. The lock-management hook fetches all keys from
 * the server, keeps those with a MAC, and either opens LockMainActivity directly or first lists
 * the locks in a dialog. Nothing is stored in this class; onStatusChanged writes AppState, which
 * the lock screens read.
 */
package com.fenlanor.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.fenlanor.bluetoothlock.AppState;
import com.fenlanor.bluetoothlock.BleLockManager;
import com.fenlanor.bluetoothlock.locks.AddIntelligenceDoorActivity;
import com.fenlanor.bluetoothlock.locks.LockMainActivity;
import com.fenlanor.bluetoothlock.model.BluetoothLockBean;
import com.fenlanor.community.home.ZGKeyFragment;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.beans.EventBusBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the community screens on to the Bluetooth lock module. The hook names follow the call
 * sites; what each one does is written beside it.
 */
public class AppCallbacks {

    /** Starts the lock SDK (BLE service). */
    public static void init(Activity activity) {
        BleLockManager.getInstance(activity).init();
    }

    public static void setDebugEnabled(boolean debug) {
        // Passes the flag straight to LogUtil; nothing else here reads it.
        LogUtil.setDebug(debug);
    }

    /** Whether Bluetooth is on. */
    public static boolean isActivityBlocked(Activity activity) {
        return BleLockManager.getInstance(activity).isBluetoothEnabled(activity);
    }

    /** A screen that offers lock work makes sure the lock SDK runs. */
    public static void onActivityStopped(Activity activity) {
        init(activity);
    }

    /** Before Bluetooth work: asks the system to switch Bluetooth on. */
    public static void onActivityPaused(Activity activity) {
        BleLockManager.getInstance(activity).requestBleEnable(activity);
    }

    /** The add screen closed: the service grid re-reads the lock count (12002). */
    public static void onActivityResumed(Activity activity) {
        // Posts type 0, code 12002 and an empty payload; only subscribers registered on the
        // default EventBus receive it.
        EventBus.getDefault().post(new EventBusBean<>(0, 12002, ""));
    }

    /** Starts the add-lock flow. */
    public static void onActivityDestroyed(Activity activity) {
        activity.startActivity(new Intent(activity, AddIntelligenceDoorActivity.class));
    }

    /** Smart-home entry: no smart-home module is part of this app, its entries stay hidden. */
    public static void onActivityCreated(Activity activity) {
    }

    /** Lock management: one lock opens its page, several are offered in a list first (counted from the keys read now, not the stored count of the last home refresh). */
    public static void onActivityWithCode(int lockCount, Activity activity) {
        ZghlMClient.getInstance().getAllKeys(new ZghlStateListener() {
            @Override
            public void onSuccess(int code, String data) {
                // read as BluetoothLockBean straight from the answer: DoorKeyInfo has no is_manager / lock_nokey_pwd
                JSONObject info = NetDataFormat.getDataByT(JSONObject.class, data);
                // An answer that yields no object, or one without lock_list, ends here with
                // nothing shown.
                JSONObject list = info == null ? null : info.getJSONObject("lock_list");
                // children is mapped element by element onto BluetoothLockBean by field name; if
                // children is missing, nothing happens.
                if (list != null && list.getJSONArray("children") != null)
                    showLocks(activity, list.getJSONArray("children").toJavaList(BluetoothLockBean.class));
            }

            // A failed request is dropped: no dialog, no message, and the current screen stays as
            // it is.
            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * Only keys with a non-empty lock_mac count as locks. With keys A (with MAC), B (no MAC) and C
     * (with MAC), locks becomes [A, C] and a two-entry list is shown; tapping entry 1 opens C.
     */
    private static void showLocks(Activity activity, List<BluetoothLockBean> keys) {
        final List<BluetoothLockBean> locks = new ArrayList<>();
        for (BluetoothLockBean key : keys) {
            if (!TextUtils.isEmpty(key.getLock_mac())) locks.add(key);
        }
        // The answer arrives after the request returns, so the activity may already be closing; in
        // that case nothing is opened or shown. Nothing happens either when no key has a MAC.
        if (locks.isEmpty() || activity.isFinishing()) return;
        if (locks.size() == 1) {
            openLock(activity, locks.get(0));
            return;
        }
        String[] names = new String[locks.size()];
        for (int i = 0; i < names.length; i++) {
            // The alias is shown when set, otherwise the lock name, so names lines up index by
            // index with locks.
            names[i] = TextUtils.isEmpty(locks.get(i).getLock_alias()) ? locks.get(i).getLock_name() : locks.get(i).getLock_alias();
        }
        new AlertDialog.Builder(activity).setTitle(R.string.ver_door_manager).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openLock(activity, locks.get(which));
            }
        }).show();
    }

    private static void openLock(Activity activity, BluetoothLockBean lock) {
        // The whole bean travels as the Parcelable extra "key", including its key and password
        // fields.
        activity.startActivity(new Intent(activity, LockMainActivity.class).putExtra("key", lock));
    }

    /** Home without a room but with several locks: the key tab lists them. */
    public static void onFragmentsAttached(List<Fragment> fragments) {
        // Appends to the caller's list without clearing it, so the key tab goes after any
        // fragments already there.
        fragments.add(ZGKeyFragment.newInstance());
    }

    /** Home without a room and with one lock: the same key tab. */
    public static void onFragmentsDetached(List<Fragment> fragments) {
        onFragmentsAttached(fragments);
    }

    /**
     * Home tab layout: index 2 has the service grid, which refreshes on 12002; the other layouts
     * are rebuilt by a home refresh (10002). The lock screens pick their event from these flags.
     */
    public static void onStatusChanged(int tabIndex) {
        // The chained assignment sets each pair to the same value. tabIndex 2 makes openedFromList
        // and isLockSession true and the other two false; any other index, such as 0, gives the
        // reverse.
        AppState.openedFromList = AppState.isLockSession = tabIndex == 2;
        AppState.openedFromScan = AppState.isGatewaySession = tabIndex != 2;
    }
}
