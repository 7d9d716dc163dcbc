/*
 * A started service that only logs the flags and start id of each start request and otherwise
 * keeps the base Service behaviour for its return value. It refuses binding, because onBind
 * returns null.
 */
package com.fenlanor.openui.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.fenlanor.mclient.client.utils.LogUtil;

public class OppoPushService extends Service {
    private static final String TAG = "OppoPushService";
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e(TAG,"oppo onStartCommand flags. " + flags + " startId. " + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}
