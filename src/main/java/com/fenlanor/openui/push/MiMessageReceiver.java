/*
 * Receives Xiaomi push callbacks and mostly only logs them; notification arrival and notification
 * click are the callbacks that act. On arrival, if the app is not running, SplashActivity is
 * opened. For a logged-in user, launchAppFromNotification then either opens HomeActivity or only
 * logs the content, and it also starts the MQTT service. A static helper extracts four fields from
 * a JSON message.
 */
package com.fenlanor.openui.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.MQTTServiceManager;
import com.fenlanor.openui.ui.main.HomeActivity;
import com.fenlanor.openui.ui.main.SplashActivity;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MiMessageReceiver";
    private String instanceName;
    private String topic;
    private String alias;
    private String channel;
    private String deviceToken;
    private String extra;
    private Handler handler;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        LogUtil.e(TAG, "onReceivePassThroughMessage is called. " + miPushMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        LogUtil.e(TAG, "onNotificationMessageArrived is called. " + miPushMessage.toString());
        // Arrival runs the launch logic only while the app is not running, whereas a click runs it
        // every time.
        launchSplashIfBackground(context);
        if (!DensityUtil.isAppRunning(context)) {
            launchAppFromNotification(context, miPushMessage);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        LogUtil.e(TAG, "onNotificationMessageClicked is called. " + miPushMessage.toString());
        launchAppFromNotification(context, miPushMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.v(TAG, "onCommandResult is called. " + miPushCommandMessage.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.v(TAG, "onReceiveRegisterResult is called. " + miPushCommandMessage.toString());
    }

    /**
     * 应用未运行时启动闪屏页
     */
    private void launchSplashIfBackground(Context context) {
        boolean appRunning = DensityUtil.isAppRunning(context);
        if (!appRunning) {

            Intent start = new Intent(context, SplashActivity.class);
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }

    private void launchAppFromNotification(Context context, MiPushMessage miPushMessage) {
        // Unless the stored sp_islogin flag is true, nothing is launched and the MQTT service is
        // not started.
        if (!((Boolean) SpUtil.get("sp_islogin", false))) {
            return;
        }
        Intent aboutToLunchAct = new Intent(context, SplashActivity.class);
        aboutToLunchAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        long notifyId = miPushMessage.getNotifyId();
        long currTime = System.currentTimeMillis();
        // notifyId is multiplied by 1000 and subtracted from the current millisecond time. For
        // example, a notifyId of 0 leaves the current time itself, far above 25000, so the Home
        // branch runs.
        long callUpTime = currTime - 1000L * notifyId;
        LogUtil.e(TAG, "callUpTime   " + notifyId + "  " + currTime + "   " + callUpTime + " > " + (callUpTime - 25000));

        if (callUpTime > 25000) {// >25s的进入主页面
            Intent aboutToLunchAct1 = new Intent(context, HomeActivity.class);
            aboutToLunchAct1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent[] intents = new Intent[2];
            intents[0] = aboutToLunchAct;
            intents[1] = aboutToLunchAct1;
            // 应用已运行时直接进入主页面，否则先经过SplashActivity
            if (!DensityUtil.isAppRunning(context)) {
                context.startActivities(intents);
            } else {
                context.startActivity(aboutToLunchAct1);
            }
        } else {//<=25s的仅打印数据
            LogUtil.e(TAG, "mqttData " + miPushMessage.getContent());
        }

        // For a logged-in user the service start runs on both branches, after any activity launch.
        LogUtil.e(TAG, "try startService MQTTServiceHelper");
        //开启mqtt服务
        MQTTServiceManager.getInstance().startService();
    }

    /**
     * Copies only the keys c, t, f and m into a new object. If the text is not valid JSON, or any
     * of those keys is missing, the exception is printed and null is returned.
     */
    public static JSONObject parseMessageJson(String template) {
        try {
            JSONObject oldJson = new JSONObject(template);
            JSONObject result = new JSONObject();
            result.put("c", oldJson.getString("c"));
            result.put("t", oldJson.getString("t"));
            result.put("f", oldJson.getString("f"));
            result.put("m", oldJson.getString("m"));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("SimpleDateFormat")
    private static String formatNow() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd hh:mm:ss");
        return simpleDateFormat.format(new Date());
    }
}
