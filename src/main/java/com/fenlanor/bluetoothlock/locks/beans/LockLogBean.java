/*
 * Carries one lock log entry as three values: an int record type, the password string and the
 * operation time, with plain getters and setters.
 */
package com.fenlanor.bluetoothlock.locks.beans;

/**
 * 锁内操作记录一条（锁返回的 JSON 数组），operateDate 为毫秒
 */
public class LockLogBean {
    private int recordType;
    private String password;
    /**
     * Held as a long because millisecond times exceed the int range.
     */
    private long operateDate;

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getOperateDate() {
        return operateDate;
    }

    public void setOperateDate(long operateDate) {
        this.operateDate = operateDate;
    }
}
