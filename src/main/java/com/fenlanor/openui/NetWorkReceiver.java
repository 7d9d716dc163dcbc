/*
 * On each connectivity broadcast it checks the active network. When one is connected, it asks
 * ZgMqttServer to connect if MQTTService is running, then replays every saved request from
 * DbService_NoNet through OkGo. Each replayed request deletes its own row only on success, so
 * failed ones stay queued for the next broadcast.
 */
package com.fenlanor.openui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenlanor.bluetoothlock.dao.DbService_NoNet;
import com.fenlanor.bluetoothlock.model.NoNetRequest;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.common.JsonResponseCallback;
import com.fenlanor.mclient.http.HttpRequestManager;
import com.fenlanor.mqttservice.paho.ZgMqttServer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import java.util.Map;

/**
 * Reconnects MQTT when the network comes back, and sends again the lock screens' requests saved
 * while it was away (DbService_NoNet).
 */
public class NetWorkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing ConnectivityManager counts as no network, so nothing is sent.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        LogUtil.d("NetWorkReceiver", "network connected=" + connected);
        // Reconnecting only while the service runs keeps network changes from reviving MQTT after
        // the service has stopped.
        if (connected && MQTTService.running) {
            ZgMqttServer.getInstance().connectMqtt();
        }
        if (connected) {
            // Runs on every broadcast that finds a connection, whatever the network type.
            sendNoNetRequests(context);
        }
    }

    /** Each saved request with its stored header, method and body; the ones the server accepted leave the queue. */
    private static void sendNoNetRequests(Context context) {
        // The list is read once. Requests are sent asynchronously, so the loop ends before any
        // reply arrives.
        final DbService_NoNet queue = new DbService_NoNet(context);
        for (final NoNetRequest saved : queue.getNoNetRequestList()) {
            String url = saved.getUrl();
            // The stored method picks the request type: PUT and DELETE as named, and anything
            // else, null included, as POST.
            Request<String, ?> request = "PUT".equals(saved.getRequesttype()) ? OkGo.<String>put(url)
                    : "DELETE".equals(saved.getRequesttype()) ? OkGo.<String>delete(url) : OkGo.<String>post(url);
            // The saved auth header value is sent as stored, and the stored map text is parsed
            // back into string parameters. If that text is not valid JSON, parsing throws and the
            // remaining requests in this pass are not sent.
            request.headers(HttpRequestManager.AUTH_HEADER_NAME, saved.getHead())
                    .params(JSON.parseObject(saved.getMap(), new TypeReference<Map<String, String>>() {}))
                    .execute(new JsonResponseCallback(new ZghlStateListener() {
                        @Override
                        public void onSuccess(int code, String data) {
                            // Deletes exactly this row once the reply counts as a success.
                            queue.deleteNoNetRequest(saved);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // A failed request is only logged and stays queued for the next
                            // connected broadcast.
                            LogUtil.d("NetWorkReceiver", "saved request not sent: " + code + " " + msg);
                        }
                    }));
        }
    }
}
