/*
 * Fetches the system notification service from a Context and casts it to NotificationManager.
 */
package com.fenlanor.openui.push;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
