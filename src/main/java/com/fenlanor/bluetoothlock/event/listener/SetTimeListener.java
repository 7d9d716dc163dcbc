package com.fenlanor.bluetoothlock.event.listener;

/**
 * 设置锁时间结果
 */
public interface SetTimeListener extends ResultListener {
}
