/*
 * Handles custom push messages from the JPush SDK for a logged-in user. The message must look like
 * a JSON object, and the app is brought to the foreground before anything else. A message with a
 * "push" field is treated as a video-call signal; any other message opens a notice or the door
 * record screen. A hang-up, or a call-up older than 25 seconds, sends the user to HomeActivity. A
 * fresh call-up is saved to ZghlMClient and starts the MQTT service. Activity launches go through
 * startActivitySafely, which first opens the launcher activity when the app is not running.
 */
package com.fenlanor.openui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.beans.MQFromPY;
import com.fenlanor.mclient.client.beans.MqttData;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.beans.NoticePush;
import com.fenlanor.openui.ui.main.HomeActivity;
import com.fenlanor.openui.ui.main.NoticeActivity;
import com.fenlanor.openui.ui.services.DoorRecordActivity;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.SpUtil;

import java.util.List;

public class JpushZGReceiver extends BroadcastReceiver {

    private static final String TAG = "JpushZGReceiver";
    /**
     * Call-ups older than this many milliseconds (25 seconds) are treated as missed.
     */
    private static final long CALL_TIMEOUT_MS = 25_000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The push SDK's custom message (JPushInterface.ACTION_MESSAGE_RECEIVED, EXTRA_MESSAGE).
        String message = intent.getStringExtra("cn.jpush.android.MESSAGE");
        // Messages are dropped before any parsing if the action is wrong, the message text is
        // missing, the user is logged out, or the text is not wrapped in braces.
        if (!"cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction()) || message == null
                || !isLoggedIn() || !isJsonObject(message)) {
            return;
        }
        onCustomMessageReceived(context);
        // The message is parsed once here to choose the branch, and parsed again inside the
        // handler.
        if (JSON.parseObject(message).containsKey("push")) {
            handleVideoCallPush(context, message);
        } else {
            handleNoticePush(context, message);
        }
    }

    /**
     * Brings the app forward, then starts the service only when MQTTService.running is false.
     */
    private void startMqttIfNeeded(Context context) {
        bringAppToFront(context);
        if( MQTTService.running == false) {
            LogUtil.d(TAG,JpushZGReceiver.class.getSimpleName()+" try startService MQTTServiceHelper");
            MQTTServiceManager.getInstance().startService();
        }
    }

    private Intent buildNoticeIntent(Context context, NoticePush noticePush) {
        return new Intent(context, NoticeActivity.class)
                .putExtra("notice_uid", noticePush.getUid())
                .putExtra("title", noticePush.getNotice_source())
                .putExtra("status", 0);
    }

    /**
     * Notice type 1 opens that notice by uid with status 0. Every other type opens
     * DoorRecordActivity. A message that does not parse into a NoticePush starts nothing.
     */
    private void handleNoticePush(Context context, String pushData) {
        NoticePush noticePush = NetDataFormat.getDataByT(NoticePush.class, pushData);
        if (noticePush != null) {
            Intent intent;
            if (noticePush.getType() == 1) {
                intent = buildNoticeIntent(context, noticePush);
            } else {
                intent = new Intent(context, DoorRecordActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(context, intent);
        }
    }

    private void handleVideoCallPush(Context context, String pushData) {
        try {
            String pushField = JSON.parseObject(pushData).getString("push");
            
            // An empty push field ends handling without opening any screen.
            if (TextUtils.isEmpty(pushField)) {
                return;
            }

            MqttData mqttData = NetDataFormat.getDataByT(MqttData.class, pushField);
            // This defaults to now. Commands other than callUp and hangUp therefore give an
            // elapsed time near zero, and since mqData is still null, nothing further happens.
            long callTimestamp = System.currentTimeMillis();
            boolean isCallEnded = false;
            MQFromPY mqData = null;

            switch (mqttData.getC()) {
                case "callUp":
                    ZghlMClient.getInstance().saveCallUpInfoFromPush(pushField);
                    mqData = NetDataFormat.getDataByT(MQFromPY.class, NetDataFormat.toJSONString(mqttData.getM()));
                    String timestamp = mqData.getTimestamp();
                    // Only the first ten characters are read, as seconds, and scaled to
                    // milliseconds. For example, "1234567890123" becomes 1234567890000. A string
                    // shorter than ten characters throws and ends up in the catch.
                    callTimestamp = Long.parseLong(timestamp.substring(0, 10)) * 1000;
                    break;
                    
                case "hangUp":
                    isCallEnded = true;
                    break;
            }

            long elapsedTime = System.currentTimeMillis() - callTimestamp;
            LogUtil.d(TAG, "callUpTime " + elapsedTime + " isHangUp= " + isCallEnded);

            // For example, a call-up stamped 30000 ms ago is over the 25000 ms limit, so
            // HomeActivity opens instead of the call being answered.
            if (isCallEnded || elapsedTime > CALL_TIMEOUT_MS) {
                openHomeActivity(context);
                return;
            }

            if (mqData != null) {
                onVideoCallAnswered(context);
                MQTTServiceManager.getInstance().startService();
            }

        } catch (Exception e) {
            // Any failure while parsing, including a missing or malformed timestamp, falls back to
            // opening HomeActivity.
            LogUtil.e(TAG, "Error handling video call push" + e);
            openHomeActivity(context);
        }
    }

    private boolean isLoggedIn() {
        // Reads the stored login flag, and defaults to false when it was never saved.
        return (Boolean) SpUtil.get("sp_islogin", Boolean.FALSE);
    }

    private boolean isJsonObject(String jsonData) {
        // Only checks the first and last characters; it does not check that the text is valid
        // JSON.
        return jsonData.startsWith("{") && jsonData.endsWith("}");
    }

    private void openHomeActivity(Context context) {
        startActivitySafely(context, new Intent(context, HomeActivity.class));
    }

    private void bringAppToFront(Context context) {
        if (DensityUtil.isAppInForeground(context) ) {
            return;
        }
        launchMainActivity(context);
    }

    /**
     * Finds this package's launcher activities, takes the first match and starts it by explicit
     * component. If none is found, it only logs.
     */
    private void launchMainActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!resolveInfos.isEmpty()) {
            String className = resolveInfos.get(0).activityInfo.name;
            String packageName = resolveInfos.get(0).activityInfo.applicationInfo.packageName;
            ComponentName componentName = new ComponentName(packageName, className);

            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(componentName);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(launchIntent);
            } catch (Exception e) {
                LogUtil.e(TAG, "Failed to start activity" + e);
            }
        } else {
            LogUtil.d(TAG, "无法打开应用，请检查包名是否正确！ " + context.getPackageName());
        }
    }

    private void startActivitySafely(Context context, Intent intent) {
        try {
            // A receiver's Context is not an Activity, so starting an activity from here needs the
            // new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (DensityUtil.isAppRunning(context)) {
                context.startActivity(intent);
            } else {
                // When the app is not running, the launcher activity is started first so that the
                // target screen opens on top of it.
                bringAppToFront(context);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Failed to start activity" + e);
        }
    }

    private void onCustomMessageReceived(Context context) {
        LogUtil.d(TAG, "接收到推送下来的自定义消息");
        bringAppToFront(context);
    }

    private void onNotificationOpened(Context context, Bundle bundle) {
        LogUtil.d(TAG, "用户点击打开了通知");
        bringAppToFront(context);
        onNotificationOpenedExtras(context, bundle);
    }

    private void onNotificationReceived(Context context, Bundle bundle) {
        bringAppToFront(context);
        onNotificationReceivedExtras(context, bundle);
    }

    private void onCustomMessageExtras(Bundle bundle) {
        // no-op
    }

    private void onNotificationReceivedExtras(Context context, Bundle bundle) {
        // no-op
    }

    private void onNotificationOpenedExtras(Context context, Bundle bundle) {
        // no-op
    }

    private void onNotificationDismissed(Bundle bundle) {
        // no-op
    }

    private void onVideoCallAnswered(Context context) {
        // no-op
    }
}
