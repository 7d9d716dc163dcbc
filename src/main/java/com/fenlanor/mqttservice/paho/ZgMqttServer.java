/*
 * Bridges the app's call and door features to MQTT through one shared instance. Outgoing actions
 * such as refuse, answer, hang-up and line-out are turned into MqttData JSON with NetDataFormat
 * and handed to MqttManager. Incoming messages and connection states arrive through the
 * MqttCallback methods and go to the listener held by ZghlMClient, dispatched on the getC()
 * string. Call notifications are first acknowledged back to the sender and stored on ZghlMClient.
 * getInstance() must run before any callback can arrive, because the constructor is what registers
 * this object with MqttManager.
 */
package com.fenlanor.mqttservice.paho;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.beans.MQBackPY;
import com.fenlanor.mclient.client.beans.MQFromPY;
import com.fenlanor.mclient.client.beans.MQT;
import com.fenlanor.mclient.client.beans.MqttData;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.mclient.client.utils.UtilsLib;
import com.fenlanor.mqttservice.mqtt.MqttManager;

public class ZgMqttServer implements MqttManager.MqttCallback {

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls build, and register,
     * only one instance.
     */
    private static ZgMqttServer mMQTTService;
    public static final String TAG = "ZgMqttServer";

    private ZgMqttServer() {
        // Registration happens once, when the singleton is first created.
        MqttManager.getInstance().addCallback(this);
    }

    public static final synchronized ZgMqttServer getInstance() {
        if (null == mMQTTService) {
            mMQTTService = new ZgMqttServer();
        }
        return mMQTTService;
    }

    public void refuse(String myGuid, String formGuid, String caller_id) {
         // Goes out with sendPayload rather than publish, so MqttManager picks the topic. The
         // sender is this client's id, the target is myGuid, and caller_id is wrapped in MQT.
         String sendJson = NetDataFormat.toJSONString(new MqttData(MqttManager.getInstance().getClientId(), myGuid, "refuse", new MQT(caller_id)));
        MqttManager.getInstance().sendPayload(sendJson);
    }


    public void freshTopic(){
        MqttManager.getInstance().refreshTopic();
    }
    /**
     * hang_up, lin_out and answer_lin below build the same message as refuse and differ only in
     * the command string.
     */
    public void hangUpAnswed(String myGuid, String caller_id){
        String sendJson = NetDataFormat.toJSONString(new MqttData(MqttManager.getInstance().getClientId(), myGuid, "hang_up", new MQT(caller_id)));
        MqttManager.getInstance().sendPayload(sendJson);
    }

    public void callFinish(String myGuid, String caller_id){
        String sendJson = NetDataFormat.toJSONString(new MqttData(MqttManager.getInstance().getClientId(), myGuid, "lin_out", new MQT(caller_id)));
        MqttManager.getInstance().sendPayload(sendJson);
    }
    public void startAnswer(String myGuid, String caller_id){
        String sendJson = NetDataFormat.toJSONString(new MqttData(MqttManager.getInstance().getClientId(), myGuid, "answer_lin", new MQT(caller_id)));
        MqttManager.getInstance().sendPayload(sendJson);
    }

    public boolean isConnected() {
        return MqttManager.getInstance().isConnected();
    }

    public void connectMqtt() {
        // Acts only when the manager reports no connection: it calls disconnect first, then
        // connect with the context from UtilsLib. A call made while connected does nothing.
        if (!MqttManager.getInstance().isConnected()) {
            //连接mqtt
            MqttManager.getInstance().disconnect();
            MqttManager.getInstance().connect(UtilsLib.getContext());
        }
    }

    public void stopMqtt() {
        MqttManager.getInstance().disconnect();
    }

    /**
     * Publishes straight to "zghl_door/" plus the lock id, so lockId "A1" gives topic
     * "zghl_door/A1". userId is the sender, lockId the target, and msg is wrapped in MQT.
     */
    public void sendMessage(String lockId, String userId, String ctrl_code, String msg) {
        String sendJson = NetDataFormat.toJSONString(new MqttData(userId, lockId, ctrl_code, new MQT(msg)));
        MqttManager.getInstance().publish("zghl_door/" + lockId, sendJson);
    }

    /**
     * Overload that places data into the message as it is, instead of wrapping it in MQT.
     */
    public void sendMessage(String lockId, String userId, String ctrl_code, Object data) {
        String sendJson = NetDataFormat.toJSONString(new MqttData(userId, lockId, ctrl_code, data));
        MqttManager.getInstance().publish("zghl_door/" + lockId, sendJson);
    }


    @Override
    public void onMqttMessage(MqttData msgData) {
        // With no listener set, the message is dropped whole, including the answer acks for
        // callVideo, callUp and hangUp and the stored call info.
        if (ZghlMClient.getInstance().getMqttListener() == null) {
            return;
        }
        switch (msgData.getC()) {
            case "broadcast":
                ZghlMClient.getInstance().getMqttListener().onReceiveMessage(msgData.getC(), msgData.getF());
                break;
            case "broadcast_back":
                ZghlMClient.getInstance().getMqttListener().onReceiveMessage(msgData.getC(), msgData.getF());
                break;
            // Both call notifications store the call and report "callUp"; the second argument is
            // "1" for callVideo and "0" for callUp.
            case "callVideo":
                saveCallUpInfo(msgData);
                ZghlMClient.getInstance().getMqttListener().onReceiveMessage("callUp", "1");
                break;
            case "callUp":
                saveCallUpInfo(msgData);
                ZghlMClient.getInstance().getMqttListener().onReceiveMessage("callUp", "0");
                break;
            case "hangUp":

                // The payload is turned into JSON and parsed back as MQFromPY. Its timestamp then
                // returns to the sender in an "answer" ack before the listener hears "hangUp" with
                // an empty argument.
                MQFromPY data = NetDataFormat.getDataByT(MQFromPY.class, NetDataFormat.toJSONString(msgData.getM()));
                MQBackPY ack = new MQBackPY("a", data.getTimestamp());//时间戳转给对方
                String sendJson = NetDataFormat.toJSONString(new MqttData(MqttManager.getInstance().getClientId(), msgData.getF(), "answer", ack));
                MqttManager.getInstance().sendPayload(sendJson);

                ZghlMClient.getInstance().getMqttListener().onReceiveMessage("hangUp", "");

                break;
            case "LadderSuccess":
            case "LadderFail":
            case "Ladderno":
                ZghlMClient.getInstance().getMqttListener().onReceiveMessage(msgData.getC(), msgData.getF());
                break;
            case "openDoorSuccess":
                ZghlMClient.getInstance().getMqttListener().onReceiveMessage("openDoorSuccess", msgData.getF());
                break;
            // The label includes the single quotes, so it matches only a command written with
            // them. The payload is echoed to the sender under the same command, and the listener
            // is not called.
            case "'sipOnline'":
                String send = NetDataFormat.toJSONString(new MqttData(MqttManager.getInstance().getClientId(), msgData.getF(), "'sipOnline'", msgData.getM()));
                MqttManager.getInstance().sendPayload(send);
                break;
            // answer_lin and any command not listed above give the listener the command and the
            // payload's toString().
            case "answer_lin":
            default:
                ZghlMClient.getInstance().getMqttListener().onReceiveMessage(msgData.getC(), msgData.getM().toString());
                break;

        }
    }

    /**
     * Parses the payload as MQFromPY and tags it with the sender from getF(). It sends that sender
     * an "answer" ack with the same timestamp, and only then passes the record to
     * ZghlMClient.saveCallUpInfo.
     */
    public void saveCallUpInfo(MqttData msgData) {//保存来电通知
        MQFromPY data = NetDataFormat.getDataByT(MQFromPY.class, NetDataFormat.toJSONString(msgData.getM()));
        MQBackPY ack = new MQBackPY("a", data.getTimestamp());//时间戳转给对方
        data.setF(msgData.getF());
        String sendJson = NetDataFormat.toJSONString(new MqttData(MqttManager.getInstance().getClientId(), msgData.getF(), "answer", ack));
        MqttManager.getInstance().sendPayload(sendJson);

        ZghlMClient.getInstance().saveCallUpInfo(data);
    }

    @Override
    public void onMqttStateMessage(int state, String msg) {
        if (ZghlMClient.getInstance().getMqttListener() != null) {
            // State 1 reports connected, 0 and 2 report disconnected, and any other state is
            // ignored.
            if (state == 1) {
                ZghlMClient.getInstance().getMqttListener().onConnectionStateChange(true, msg);
            } else if (state == 2 || state == 0) {
                ZghlMClient.getInstance().getMqttListener().onConnectionStateChange(false, msg);
            }
        }
    }
}
