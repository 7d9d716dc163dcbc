// Stand-in for the TTLock Bluetooth lock SDK's TTLockCallback (vendor AAR, not on Maven Central):
// every answer of the lock, delivered on the main thread. Each command answer ends with its Error;
// only Error.SUCCESS means the lock did it.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

public interface TTLockCallback {
    void onFoundDevice(ExtendedBluetoothDevice device);

    void onDeviceConnected(ExtendedBluetoothDevice device);

    /** The connection failed or ended. */
    void onDeviceDisconnected(ExtendedBluetoothDevice device);

    void onAddAdministrator(ExtendedBluetoothDevice device, String lockVersion, String adminPassword, String lockKey,
                            String noKeyPassword, String deletePassword, String electricQuantity, long unlockDate,
                            String aesKey, int specialValue, String modelNum, String hardwareVersion,
                            String firmwareVersion, Error error);

    void onSetAdminKeyboardPassword(ExtendedBluetoothDevice device, String adminKeyboardPassword, Error error);

    void onAddKeyboardPassword(ExtendedBluetoothDevice device, Error error);

    void onDeleteOneKeyboardPassword(ExtendedBluetoothDevice device, Error error);

    void onResetLock(ExtendedBluetoothDevice device, Error error);

    void onSetLockTime(ExtendedBluetoothDevice device, Error error);

    void onUnlock(ExtendedBluetoothDevice device, Error error);

    /** status 1: the lock waits for a card; 2: the card numbered cardNumber is stored. */
    void onAddICCard(ExtendedBluetoothDevice device, int status, long cardNumber, Error error);

    void onModifyICPeriod(ExtendedBluetoothDevice device, Error error);

    void onDeleteICCard(ExtendedBluetoothDevice device, Error error);

    /** step 1..3: that many touches read; 4: stored as fingerPrintNumber. */
    void onAddFingerPrint(ExtendedBluetoothDevice device, int step, long fingerPrintNumber, Error error);

    void onModifyFingerPrintPeriod(ExtendedBluetoothDevice device, Error error);

    void onDeleteFingerPrint(ExtendedBluetoothDevice device, Error error);

    void onSearchDeviceFeature(ExtendedBluetoothDevice device, int electricQuantity, int feature, Error error);

    /** records: the lock's operation log as a JSON array. */
    void onGetOperateLog(ExtendedBluetoothDevice device, String records, Error error);
}
