/*
 * EventDispatcher calls onConnectFailed on every disconnect, including a drop after connecting.
 */
package com.fenlanor.bluetoothlock.event.listener;

import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;

/**
 * 连接结果
 */
public interface ConnectListener {
    void onConnected(ExtendedBluetoothDevice device);

    void onConnectFailed(ExtendedBluetoothDevice device);
}
