package com.fenlanor.bluetoothlock.event.listener;

/**
 * 删除 IC 卡结果
 */
public interface DeleteCardListener extends ResultListener {
}
