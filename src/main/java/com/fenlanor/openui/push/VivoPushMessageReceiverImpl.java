/*
 * Receives vivo push callbacks. Foreground and pass-through messages are only logged. Receiving a
 * registration id while the app is not running starts SplashActivity and the MQTT service.
 */
package com.fenlanor.openui.push;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.MQTTServiceManager;
import com.fenlanor.openui.ui.main.SplashActivity;
import com.fenlanor.openui.utils.DensityUtil;

public class VivoPushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onForegroundMessageArrived(UPSNotificationMessage upsNotificationMessage) {
        LogUtil.e("PushMessageReceiver", "vivo onForegroundMessageArrived= " + upsNotificationMessage);
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        LogUtil.e("PushMessageReceiver", "vivo onReceiveRegId= " + s);

        //收到regid后，应用未运行时启动应用
        if (!DensityUtil.isAppRunning(context)) {
            launchApp(context);
        }
    }

    /**
     * 启动app
     */
    private void launchApp(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed because the start comes from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // The MQTT service starts only together with this launch, so a reg id that arrives while
        // the app runs starts neither the activity nor the service.
        LogUtil.e("PushMessageReceiver", "try startService MQTTServiceHelper");
        //开启mqtt服务
        MQTTServiceManager.getInstance().startService();
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        LogUtil.e("PushMessageReceiver", "vivo onTransmissionMessage= " + unvarnishedMessage.getMessage());
    }
}
