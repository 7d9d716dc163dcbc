/*
 * Gets the records string unparsed; errors reach only onFailure, without detail.
 */
package com.fenlanor.bluetoothlock.event.listener;

/**
 * 锁内操作记录（JSON 数组字符串）
 */
public interface OperateLogListener {
    void onSuccess(String log);

    void onFailure();
}
