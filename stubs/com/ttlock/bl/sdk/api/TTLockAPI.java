// Stand-in for the TTLock Bluetooth lock SDK's TTLockAPI (vendor AAR, not on Maven Central). This
// build has no lock protocol: a scan finds no lock, every connect fails (onDeviceDisconnected),
// and a command answers Error.LOCK_CONNECT_FAIL. Answers come on the main thread, after the call
// returns. The Bluetooth on/off check and the enable request are real.
package com.ttlock.bl.sdk.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ttlock.bl.sdk.callback.TTLockCallback;
import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

public class TTLockAPI {
    private static final Error FAIL = Error.LOCK_CONNECT_FAIL;
    private final TTLockCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public TTLockAPI(Context context, TTLockCallback callback) {
        this.callback = callback;
    }

    private void answer(Runnable r) {
        main.post(r);
    }

    /**
     * Starts nothing, whereas the SDK starts its Bluetooth service here; nothing in this class
     * depends on it.
     */
    public void startBleService(Context context) {
    }

    public void stopBleService(Activity activity) {
    }

    public boolean isBLEEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void requestBleEnable(Activity activity) {
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    public void startBTDeviceScan() {
    }

    public boolean isConnected(String address) {
        return false;
    }

    public void connect(String address) {
        connect(new ExtendedBluetoothDevice(null, address, false));
    }

    public void connect(final ExtendedBluetoothDevice device) {
        answer(() -> callback.onDeviceDisconnected(device));
    }

    public void addAdministrator(final ExtendedBluetoothDevice device) {
        // Every lock field arrives null, and unlockDate and specialValue arrive as 0; only FAIL
        // carries meaning, so a caller must test the error before reading any field.
        answer(() -> callback.onAddAdministrator(device, null, null, null, null, null, null, 0, null, 0, null, null, null, FAIL));
    }

    public void setAdminKeyboardPassword(ExtendedBluetoothDevice d, int uid, String lockVersion, String adminPs,
                                         String unlockKey, int lockFlagPos, String aesKey, String password) {
        answer(() -> callback.onSetAdminKeyboardPassword(d, null, FAIL));
    }

    public void addPeriodKeyboardPassword(ExtendedBluetoothDevice d, int uid, String lockVersion, String adminPs,
                                          String unlockKey, int lockFlagPos, String password, long startDate,
                                          long endDate, String aesKey, long timezoneOffset) {
        answer(() -> callback.onAddKeyboardPassword(d, FAIL));
    }

    public void deleteOneKeyboardPassword(ExtendedBluetoothDevice d, int uid, String lockVersion, String adminPs,
                                          String unlockKey, int lockFlagPos, int passwordType, String password,
                                          String aesKey) {
        answer(() -> callback.onDeleteOneKeyboardPassword(d, FAIL));
    }

    public void resetLock(ExtendedBluetoothDevice d, int uid, String lockVersion, String adminPs, String unlockKey,
                          int lockFlagPos, String aesKey) {
        answer(() -> callback.onResetLock(d, FAIL));
    }

    public void setLockTime(ExtendedBluetoothDevice d, int uid, String lockVersion, String unlockKey, long date,
                            int lockFlagPos, String aesKey, long timezoneOffset) {
        answer(() -> callback.onSetLockTime(d, FAIL));
    }

    public void unlockByAdministrator(ExtendedBluetoothDevice d, int uid, String lockVersion, String adminPs,
                                      String unlockKey, int lockFlagPos, long date, String aesKey, long timezoneOffset) {
        answer(() -> callback.onUnlock(d, FAIL));
    }

    public void addICCard(ExtendedBluetoothDevice d, int uid, String lockVersion, String adminPs, String unlockKey,
                          int lockFlagPos, String aesKey) {
        // status 0 is neither of the callback's states 1 and 2, so only the error says what
        // happened.
        answer(() -> callback.onAddICCard(d, 0, 0, FAIL));
    }

    public void modifyICPeriod(ExtendedBluetoothDevice d, int uid, String lockVersion, String adminPs,
                               String unlockKey, int lockFlagPos, long cardNumber, long startDate, long endDate,
                               String aesKey, long timezoneOffset) {
        answer(() -> callback.onModifyICPeriod(d, FAIL));
    }

    public void deleteICCard(ExtendedBluetoothDevice d, int uid, String lockVersion, String adminPs,
                             String unlockKey, int lockFlagPos, long cardNumber, String aesKey) {
        answer(() -> callback.onDeleteICCard(d, FAIL));
    }

    public void addFingerPrint(ExtendedBluetoothDevice d, int uid, String lockVersion, String adminPs,
                               String unlockKey, int lockFlagPos, String aesKey) {
        // step 0 falls outside the callback's 1 to 4, so no touch count or fingerprint number
        // should be read from it.
        answer(() -> callback.onAddFingerPrint(d, 0, 0, FAIL));
    }

    public void modifyFingerPrintPeriod(ExtendedBluetoothDevice d, int uid, String lockVersion, String adminPs,
                                        String unlockKey, int lockFlagPos, long fingerPrintNumber, long startDate,
                                        long endDate, String aesKey, long timezoneOffset) {
        answer(() -> callback.onModifyFingerPrintPeriod(d, FAIL));
    }

    public void deleteFingerPrint(ExtendedBluetoothDevice d, int uid, String lockVersion, String adminPs,
                                  String unlockKey, int lockFlagPos, long fingerPrintNumber, String aesKey) {
        answer(() -> callback.onDeleteFingerPrint(d, FAIL));
    }

    public void searchDeviceFeature(ExtendedBluetoothDevice d, int uid, String lockVersion, String adminPs,
                                    String unlockKey, int lockFlagPos, String aesKey) {
        answer(() -> callback.onSearchDeviceFeature(d, 0, 0, FAIL));
    }

    public void getOperateLog(ExtendedBluetoothDevice d, String lockVersion, String aesKey, long timezoneOffset) {
        // records is null rather than an empty JSON array, so it must not be parsed before the
        // error is checked.
        answer(() -> callback.onGetOperateLog(d, null, FAIL));
    }
}
