// Stand-in for the TTLock Bluetooth lock SDK's Error (vendor AAR, not on Maven Central): the
// outcome of one lock command.
package com.ttlock.bl.sdk.entity;

/**
 * Only two outcomes exist here; the SDK's enum has many more.
 */
public enum Error {
    SUCCESS("success"),
    LOCK_CONNECT_FAIL("lock connect fail");

    private final String errorMsg;

    Error(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
