/*
 * Unlike most listeners here, it receives the raw Error and must test it itself, because
 * EventDispatcher forwards every admin-add callback, success or not, in the SDK's parameter order.
 */
package com.fenlanor.bluetoothlock.event.listener;

import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

/**
 * 添加管理员结果，参数依次为锁返回的数据，error 为 Error.SUCCESS 时成功
 */
public interface AdminAddListener {
    void onAddAdministrator(ExtendedBluetoothDevice device, String lockVersion, String adminPassword, String lockKey,
                            String noKeyPassword, String deletePassword, String electricQuantity, long unlockDate,
                            String aesKey, int specialValue, String modelNum, String hardwareVersion, String firmwareVersion,
                            Error error);
}
