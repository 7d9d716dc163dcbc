package com.fenlanor.bluetoothlock.event.listener;

/**
 * 修改 IC 卡有效期结果
 */
public interface IcModifyListener extends ResultListener {
}
