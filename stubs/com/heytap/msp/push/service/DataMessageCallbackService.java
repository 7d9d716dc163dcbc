// Stand-in for the Heytap (OPPO) push SDK's DataMessageCallbackService (not on Maven Central): the
// service the SDK would hand pass-through messages to; it takes no binding.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This stub never passes incoming intents on to this method, unlike the SDK's service.
     */
    public void processMessage(Context context, DataMessage message) {
    }
}
