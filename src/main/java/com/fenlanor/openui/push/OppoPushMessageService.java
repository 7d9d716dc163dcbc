/*
 * Handles OPPO push data messages through the compatible base service, passing it the application
 * context rather than the service's own context and then logging the message; nothing else reads
 * the content here.
 */
package com.fenlanor.openui.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.fenlanor.mclient.client.utils.LogUtil;

public class OppoPushMessageService extends CompatibleDataMessageCallbackService {
    private static final String TAG = "OppoPushMessageService";
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);
        LogUtil.e(TAG,"oppo onReceivePassThroughMessage is called. " + dataMessage.toString());
    }
}
