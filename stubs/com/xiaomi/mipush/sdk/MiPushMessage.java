// Stand-in for the Xiaomi push SDK's MiPushMessage (not on Maven Central): one pushed message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage implements java.io.Serializable {
    /**
     * Never set here: content stays null and notifyId stays 0.
     */
    private int notifyId;
    private String content;

    public int getNotifyId() {
        return notifyId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{notifyId=" + notifyId + ", content=" + content + "}";
    }
}
