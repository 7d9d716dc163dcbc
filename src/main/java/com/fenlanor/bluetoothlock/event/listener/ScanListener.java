/*
 * Called for every device report EventDispatcher receives; no deduplication happens.
 */
package com.fenlanor.bluetoothlock.event.listener;

import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

/**
 * 扫描到设备
 */
public interface ScanListener {
    void onDeviceFound(ExtendedBluetoothDevice device);
}
