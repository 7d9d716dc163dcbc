/*
 * Implements the lock SDK's TTLockCallback and passes each SDK callback on to one listener slot
 * per kind of operation. A caller has to register its listener before it starts the operation,
 * because the slot is read only when the SDK answers; if the slot is empty, the event is dropped
 * silently. Callbacks that carry only an Error go through result, which turns every value other
 * than success into onFailure and discards the detail. Callbacks with a payload make the same
 * check inline. Slots are never cleared after firing, so a listener keeps receiving later results
 * of its kind until it is replaced or set to null.
 */
package com.fenlanor.bluetoothlock.event;

import com.fenlanor.bluetoothlock.event.listener.AddCardListener;
import com.fenlanor.bluetoothlock.event.listener.AdminAddListener;
import com.fenlanor.bluetoothlock.event.listener.ConnectListener;
import com.fenlanor.bluetoothlock.event.listener.DeleteCardListener;
import com.fenlanor.bluetoothlock.event.listener.DeleteListener;
import com.fenlanor.bluetoothlock.event.listener.DeletePwdListener;
import com.fenlanor.bluetoothlock.event.listener.ElectricityListener;
import com.fenlanor.bluetoothlock.event.listener.FingerprintAddListener;
import com.fenlanor.bluetoothlock.event.listener.IcModifyListener;
import com.fenlanor.bluetoothlock.event.listener.OperateLogListener;
import com.fenlanor.bluetoothlock.event.listener.PeriodModifyListener;
import com.fenlanor.bluetoothlock.event.listener.PwdAddListener;
import com.fenlanor.bluetoothlock.event.listener.PwdChangeListener;
import com.fenlanor.bluetoothlock.event.listener.ResetListener;
import com.fenlanor.bluetoothlock.event.listener.ResultListener;
import com.fenlanor.bluetoothlock.event.listener.ScanListener;
import com.fenlanor.bluetoothlock.event.listener.SetTimeListener;
import com.fenlanor.bluetoothlock.event.listener.UnlockListener;
import com.ttlock.bl.sdk.callback.TTLockCallback;
import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

/**
 * 接收锁 SDK 的全部回调，转给各操作登记的监听。每种监听只保留最后登记的一个
 */
public class EventDispatcher implements TTLockCallback {
    /**
     * One slot per event kind; each holds at most one listener, and null means that event is
     * ignored.
     */
    private ScanListener scanListener;
    private ConnectListener connectListener;
    private AdminAddListener adminAddListener;
    /**
     * Holds the admin keyboard password change listener; only registerKeyboardPwdChangeListener
     * fills it and only onSetAdminKeyboardPassword reads it.
     */
    private PwdChangeListener keyboardPwdChangeListener;
    private PwdAddListener pwdAddListener;
    private DeletePwdListener deletePwdListener;
    private ResetListener resetListener;
    private SetTimeListener setTimeListener;
    private UnlockListener unlockListener;
    private AddCardListener addCardListener;
    private IcModifyListener icModifyListener;
    private DeleteCardListener deleteCardListener;
    private FingerprintAddListener fingerprintAddListener;
    private PeriodModifyListener periodModifyListener;
    /**
     * Serves fingerprint deletion (onDeleteFingerPrint), despite its general name.
     */
    private DeleteListener deleteListener;
    /**
     * Fed by onSearchDeviceFeature, which reports the lock's features together with its battery
     * level.
     */
    private ElectricityListener electricityListener;
    private OperateLogListener operateLogListener;

    /**
     * Each register method overwrites its slot. A second screen registering the same kind silences
     * the first, and passing null turns the event off.
     */
    public void registerScanListener(ScanListener listener) {
        scanListener = listener;
    }

    public void registerConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    public void registerAdminAddListener(AdminAddListener listener) {
        adminAddListener = listener;
    }

    public void registerKeyboardPwdChangeListener(PwdChangeListener listener) {
        keyboardPwdChangeListener = listener;
    }

    public void registerPwdAddListener(PwdAddListener listener) {
        pwdAddListener = listener;
    }

    public void registerDeletePwdListener(DeletePwdListener listener) {
        deletePwdListener = listener;
    }

    public void registerResetListener(ResetListener listener) {
        resetListener = listener;
    }

    public void registerSetTimeListener(SetTimeListener listener) {
        setTimeListener = listener;
    }

    public void registerUnlockListener(UnlockListener listener) {
        unlockListener = listener;
    }

    public void registerAddCardListener(AddCardListener listener) {
        addCardListener = listener;
    }

    public void registerIcModifyListener(IcModifyListener listener) {
        icModifyListener = listener;
    }

    public void registerDeleteCardListener(DeleteCardListener listener) {
        deleteCardListener = listener;
    }

    public void registerFingerprintAddListener(FingerprintAddListener listener) {
        fingerprintAddListener = listener;
    }

    public void registerPeriodModifyListener(PeriodModifyListener listener) {
        periodModifyListener = listener;
    }

    public void registerDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

    public void registerElectricityListener(ElectricityListener listener) {
        electricityListener = listener;
    }

    public void registerOperateLogListener(OperateLogListener listener) {
        operateLogListener = listener;
    }

    /**
     * Shared path for callbacks whose only result is an Error. With no listener nothing happens;
     * Error.SUCCESS calls onSuccess, and any other Error, whatever its kind, calls onFailure
     * without it.
     */
    private static void result(ResultListener listener, Error error) {
        if (listener == null) {
            return;
        }
        if (error == Error.SUCCESS) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    /**
     * Forwarded once for each device the SDK reports; nothing is filtered or deduplicated here.
     */
    @Override
    public void onFoundDevice(ExtendedBluetoothDevice device) {
        if (scanListener != null) {
            scanListener.onDeviceFound(device);
        }
    }

    /**
     * Connect and disconnect share connectListener, so one registration covers both.
     */
    @Override
    public void onDeviceConnected(ExtendedBluetoothDevice device) {
        if (connectListener != null) {
            connectListener.onConnected(device);
        }
    }

    /**
     * A disconnect is reported through onConnectFailed, so the connect listener sees a dropped
     * link and a failed attempt the same way.
     */
    @Override
    public void onDeviceDisconnected(ExtendedBluetoothDevice device) {
        if (connectListener != null) {
            connectListener.onConnectFailed(device);
        }
    }

    /**
     * The only callback passed on with its raw Error, whether it succeeded or not, so
     * AdminAddListener must test the error itself before trusting the returned keys.
     */
    @Override
    public void onAddAdministrator(ExtendedBluetoothDevice device, String lockVersion, String adminPassword, String lockKey,
                                   String noKeyPassword, String deletePassword, String electricQuantity, long unlockDate,
                                   String aesKey, int specialValue, String modelNum, String hardwareVersion,
                                   String firmwareVersion, Error error) {
        if (adminAddListener != null) {
            adminAddListener.onAddAdministrator(device, lockVersion, adminPassword, lockKey, noKeyPassword, deletePassword,
                    electricQuantity, unlockDate, aesKey, specialValue, modelNum, hardwareVersion, firmwareVersion, error);
        }
    }

    /**
     * On success the listener gets the adminKeyboardPassword value the SDK returns; on failure it
     * gets no value at all.
     */
    @Override
    public void onSetAdminKeyboardPassword(ExtendedBluetoothDevice device, String adminKeyboardPassword, Error error) {
        if (keyboardPwdChangeListener == null) {
            return;
        }
        if (error == Error.SUCCESS) {
            keyboardPwdChangeListener.onSuccess(adminKeyboardPassword);
        } else {
            keyboardPwdChangeListener.onFailure();
        }
    }

    /**
     * Like the other callbacks below that carry only a device and an Error, this ignores the
     * device and goes through result.
     */
    @Override
    public void onAddKeyboardPassword(ExtendedBluetoothDevice device, Error error) {
        result(pwdAddListener, error);
    }

    @Override
    public void onDeleteOneKeyboardPassword(ExtendedBluetoothDevice device, Error error) {
        result(deletePwdListener, error);
    }

    @Override
    public void onResetLock(ExtendedBluetoothDevice device, Error error) {
        result(resetListener, error);
    }

    @Override
    public void onSetLockTime(ExtendedBluetoothDevice device, Error error) {
        result(setTimeListener, error);
    }

    @Override
    public void onUnlock(ExtendedBluetoothDevice device, Error error) {
        result(unlockListener, error);
    }

    /**
     * status and cardNumber reach the listener only on success; on a failure they are lost and
     * only onFailure fires.
     */
    @Override
    public void onAddICCard(ExtendedBluetoothDevice device, int status, long cardNumber, Error error) {
        if (addCardListener == null) {
            return;
        }
        if (error == Error.SUCCESS) {
            addCardListener.onSuccess(status, cardNumber);
        } else {
            addCardListener.onFailure();
        }
    }

    @Override
    public void onModifyICPeriod(ExtendedBluetoothDevice device, Error error) {
        result(icModifyListener, error);
    }

    @Override
    public void onDeleteICCard(ExtendedBluetoothDevice device, Error error) {
        result(deleteCardListener, error);
    }

    /**
     * Called repeatedly during one enrollment, once for each step the SDK reports, and every call
     * reaches the same listener.
     */
    @Override
    public void onAddFingerPrint(ExtendedBluetoothDevice device, int step, long fingerPrintNumber, Error error) {
        if (fingerprintAddListener == null) {
            return;
        }
        if (error == Error.SUCCESS) {
            fingerprintAddListener.onSuccess(step, fingerPrintNumber);
        } else {
            fingerprintAddListener.onFailure();
        }
    }

    @Override
    public void onModifyFingerPrintPeriod(ExtendedBluetoothDevice device, Error error) {
        result(periodModifyListener, error);
    }

    @Override
    public void onDeleteFingerPrint(ExtendedBluetoothDevice device, Error error) {
        result(deleteListener, error);
    }

    /**
     * The SDK passes electricQuantity before feature while the listener takes feature first, so
     * the arguments are swapped here; undoing the swap would quietly mix up the two ints.
     */
    @Override
    public void onSearchDeviceFeature(ExtendedBluetoothDevice device, int electricQuantity, int feature, Error error) {
        if (electricityListener == null) {
            return;
        }
        if (error == Error.SUCCESS) {
            electricityListener.onSuccess(feature, electricQuantity);
        } else {
            electricityListener.onFailure();
        }
    }

    /**
     * records is handed over as the SDK's string, unparsed.
     */
    @Override
    public void onGetOperateLog(ExtendedBluetoothDevice device, String records, Error error) {
        if (operateLogListener == null) {
            return;
        }
        if (error == Error.SUCCESS) {
            operateLogListener.onSuccess(records);
        } else {
            operateLogListener.onFailure();
        }
    }
}
