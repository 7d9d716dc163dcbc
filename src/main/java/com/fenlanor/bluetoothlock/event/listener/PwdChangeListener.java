/*
 * onSuccess receives the new admin keypad password as the SDK returned it.
 */
package com.fenlanor.bluetoothlock.event.listener;

/**
 * 管理员键盘密码修改结果，成功时带新密码
 */
public interface PwdChangeListener {
    void onSuccess(String lockKeyboardPwdInfo);

    void onFailure();
}
