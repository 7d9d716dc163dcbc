package com.fenlanor.bluetoothlock.event.listener;

/**
 * 重置锁结果
 */
public interface ResetListener extends ResultListener {
}
