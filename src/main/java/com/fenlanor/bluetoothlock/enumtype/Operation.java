/*
 * UNLOCK is the only lock operation kind this enum defines.
 */
package com.fenlanor.bluetoothlock.enumtype;

/**
 * 蓝牙锁操作类型
 */
public enum Operation {
    UNLOCK
}
