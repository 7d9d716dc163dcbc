package com.fenlanor.bluetoothlock.event.listener;

/**
 * 修改指纹有效期结果
 */
public interface PeriodModifyListener extends ResultListener {
}
