/*
 * Receives OPPO push data messages: each one goes to the base DataMessageCallbackService for its
 * default handling first and is then written to the log through LogUtil, with nothing else done to
 * it here.
 */
package com.fenlanor.openui.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.fenlanor.mclient.client.utils.LogUtil;

/**
 * oppo推送的消息服务
 */
public class OppoAppPushMessageService extends DataMessageCallbackService {
    private static final String TAG = "OppoAppPushMessageService";

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        LogUtil.e(TAG,"oppo processMessage . " + dataMessage.toString());
    }
}
