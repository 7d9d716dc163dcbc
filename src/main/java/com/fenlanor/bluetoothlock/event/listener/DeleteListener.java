package com.fenlanor.bluetoothlock.event.listener;

/**
 * 删除指纹结果
 */
public interface DeleteListener extends ResultListener {
}
