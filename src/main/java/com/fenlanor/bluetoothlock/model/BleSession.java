/*
 * Pairs an Operation with a lock MAC string; getInstance builds a new session on each call and
 * sets both fields, which may be null.
 */
package com.fenlanor.bluetoothlock.model;

import com.fenlanor.bluetoothlock.enumtype.Operation;

/**
 * 一次蓝牙操作：操作类型和锁 MAC
 */
public class BleSession {
    private Operation operation;
    private String lockmac;

    public static BleSession getInstance(Operation operation, String lockmac) {
        BleSession session = new BleSession();
        session.operation = operation;
        session.lockmac = lockmac;
        return session;
    }
}
