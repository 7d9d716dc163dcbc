// Stand-in for the Heytap (OPPO) push SDK's ISetAppNotificationCallBackService (not on Maven Central).
package com.heytap.msp.push.callback;

public interface ISetAppNotificationCallBackService {
    void onSetAppNotificationSwitch(int code);
}
