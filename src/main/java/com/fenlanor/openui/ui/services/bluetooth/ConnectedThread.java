package com.fenlanor.openui.ui.services.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Exchanges serialized objects over a connected socket. Each text read while running is posted
 * as what=4, and an object of any class ends the thread unread; clearing running ends the thread
 * after the pending read and closes the socket.
 */
public class ConnectedThread extends Thread {
    public volatile boolean running = true;
    private final Handler handler;
    private final BluetoothSocket socket;
    private ObjectOutputStream out;

    public ConnectedThread(Handler handler, BluetoothSocket socket) {
        this.handler = handler;
        this.socket = socket;
    }

    @Override
    public void run() {
        try (ObjectInputStream in = new ObjectInputStream(socket.getInputStream()) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
                // The door answers with text, which needs no class; no remote class is made.
                throw new InvalidClassException(desc.getName(), "not text");
            }
        }) {
            while (running) {
                handler.obtainMessage(4, String.valueOf(in.readObject())).sendToTarget();
            }
        } catch (Exception e) {
            running = false;
        }
        try {
            socket.close();
        } catch (Exception ignored) {
        }
    }

    public synchronized void write(Serializable data) {
        try {
            if (out == null) {
                out = new ObjectOutputStream(socket.getOutputStream());
            }
            out.writeObject(data);
            out.flush();
        } catch (Exception e) {
            handler.obtainMessage(3).sendToTarget();
        }
    }
}
