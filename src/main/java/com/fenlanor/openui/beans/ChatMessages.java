/*
 * Holds one chat message and moves it between three forms: the object itself, a JSON object and an
 * Android Parcel. A new message gets a generated id and starts unread, while fromJson builds
 * through the same constructor and then overwrites the id and read flag with the stored values.
 * toJson and fromJson are a matched pair, as are writeToParcel and the Parcel constructor, so a
 * field added to one side must be added to the other in the same place. The media path setter also
 * rewrites the message type, which ties the type to the path.
 */
package com.fenlanor.openui.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessages implements Parcelable {
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_SYSTEM = "system";
    public static final String TYPE_CCTV = "cctv";
    public static final String TYPE_CALL = "call";

    private String messageId;       // 消息ID（唯一标识）
    private String senderId;        // 发送者ID
    private String senderName;      // 发送者名称
    private String content;         // 消息内容
    private String extraData;       // 额外数据

    private String mediaPath;
    private long timestamp;         // 时间戳
    private boolean isSent;         // 是否是自己发送的消息
    private boolean isRead;         // 是否已读
    private String messageType;     // 消息类型（text, image, video等）

    // 构造函数
    public ChatMessages(String senderId, String senderName, String content,
                        long timestamp, boolean isSent, String messageType) {
        // A fresh id is made here; fromJson replaces it right after, so only directly built
        // messages keep it.
        this.messageId = generateMessageId();
        this.senderId = senderId;
        this.senderName = senderName;
        this.content = content;
        this.timestamp = timestamp;
        this.isSent = isSent;
        this.isRead = false;
        this.messageType = messageType;
    }

    // 从JSON创建消息
    public static ChatMessages fromJson(JSONObject json) throws JSONException {
        // Required keys are read with get methods, which throw JSONException when a key is
        // missing; isRead, mediaPath and extraData are optional and fall back to false or null.
        ChatMessages message = new ChatMessages(
                json.getString("senderId"),
                json.getString("senderName"),
                json.getString("content"),
                json.getLong("timestamp"),
                json.getBoolean("isSent"),
                json.getString("messageType")
        );
        message.setMessageId(json.getString("messageId"));
        message.setRead(json.optBoolean("isRead", false));
        // Because setMediaPath runs after the constructor, a stored media path reclassifies the
        // message as image or video and overrides the stored messageType; a missing path leaves
        // the stored type as it is.
        message.setMediaPath(json.optString("mediaPath", null)); // 可选字段，默认为null
        message.setExtraData(json.optString("extraData", null)); // 可选字段，默认为null
        return message;
    }

    // 生成消息ID
    private String generateMessageId() {
        // Milliseconds plus an integer from 0 to 999, e.g. a time of 12345 and a random value of
        // 0.678 give "12345_678".
        return System.currentTimeMillis() + "_" + (int)(Math.random() * 1000);
    }

    // Getter方法
    public String getContent() { return content; }
    public String getExtraData() { return extraData; }
    public String getMediaPath() { return mediaPath; }
    public String getMessageId() { return messageId; }
    public String getMessageType() { return messageType; }
    public String getSenderId() { return senderId; }
    public String getSenderName() { return senderName; }
    public long getTimestamp() { return timestamp; }
    public boolean isMediaMessage() { return TYPE_IMAGE.equals(messageType) || TYPE_VIDEO.equals(messageType); }
    public boolean isRead() { return isRead; }
    public boolean isSent() { return isSent; }
    public boolean isSystemMessage() { return TYPE_SYSTEM.equals(messageType); }

    public void setExtraData(String extraData) { this.extraData = extraData; }
    public void setMediaPath(String path) {
        // 仅在有媒体路径时根据路径判断消息类型
        if (path != null) {
            this.messageType = path.startsWith("content://media/external/video") ? TYPE_VIDEO : TYPE_IMAGE;
        }
        this.mediaPath = path;
    }

    // Setter方法
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public void setRead(boolean read) { isRead = read; }

    // 转换为JSON对象
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("messageId", messageId);
        json.put("senderId", senderId);
        json.put("senderName", senderName);
        json.put("content", content);
        json.put("timestamp", timestamp);
        json.put("isSent", isSent);
        json.put("isRead", isRead);
        json.put("messageType", messageType);
        // Null optional fields are left out entirely, so the null fallbacks in fromJson restore
        // them as null.
        if (mediaPath != null) json.put("mediaPath", mediaPath);
        if (extraData != null) json.put("extraData", extraData);
        return json;
    }

    @Override
    public String toString() {
        // extraData is not included in this text form.
        return "ChatMessage{" +
                "messageId='" + messageId + '\'' +
                ", senderId='" + senderId + '\'' +
                ", senderName='" + senderName + '\'' +
                ", content='" + content + '\'' +
                ", timestamp=" + timestamp +
                ", isSent=" + isSent +
                ", isRead=" + isRead +
                ", messageType='" + messageType + '\'' +
                ", mediaPath='" + mediaPath + '\'' +
                '}';
    }

    // ==================== Parcelable 部分 ====================
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Field order here is the wire format; the Parcel constructor must read the same ten
        // values in the same order.
        dest.writeString(messageId);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(content);
        dest.writeLong(timestamp);
        // Booleans travel as bytes 1 or 0 and are read back with a nonzero check.
        dest.writeByte((byte) (isSent ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeString(messageType);
        dest.writeString(mediaPath);
        dest.writeString(extraData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild messages, and arrays of them, from a Parcel.
     */
    public static final Creator<ChatMessages> CREATOR = new Creator<ChatMessages>() {
        @Override
        public ChatMessages createFromParcel(Parcel in) {
            return new ChatMessages(in);
        }

        @Override
        public ChatMessages[] newArray(int size) {
            return new ChatMessages[size];
        }
    };

    /**
     * Unlike the public constructor, this path generates no id and takes every field as it was
     * written.
     */
    protected ChatMessages(Parcel in) {
        messageId = in.readString();
        senderId = in.readString();
        senderName = in.readString();
        content = in.readString();
        timestamp = in.readLong();
        isSent = in.readByte() != 0;
        isRead = in.readByte() != 0;
        messageType = in.readString();
        mediaPath = in.readString();
        extraData = in.readString();
    }
}
