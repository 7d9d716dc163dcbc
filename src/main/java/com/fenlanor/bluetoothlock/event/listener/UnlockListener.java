package com.fenlanor.bluetoothlock.event.listener;

/**
 * 开锁结果
 */
public interface UnlockListener extends ResultListener {
}
