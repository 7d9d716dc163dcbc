/*
 * Connects to one Bluetooth device on its own thread, since connect blocks until it succeeds or
 * fails, and reports the outcome to the handler. The message codes are shared with
 * ConnectedThread, whose write failures also use what=3.
 */
package com.fenlanor.openui.ui.services.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.util.UUID;

/**
 * Opens an RFCOMM (serial port profile) socket to the door device off the main thread. Posts
 * what=2 with the connected socket, or what=3 when the connection fails.
 */
public class ConnectThread extends Thread {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Handler handler;
    private final BluetoothDevice device;

    public ConnectThread(Handler handler, BluetoothDevice device) {
        this.handler = handler;
        this.device = device;
    }

    @Override
    public void run() {
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            // From here the handler's receiver takes over the open socket.
            handler.obtainMessage(2, socket).sendToTarget();
        } catch (Exception e) {
            handler.obtainMessage(3).sendToTarget();
        }
    }
}
