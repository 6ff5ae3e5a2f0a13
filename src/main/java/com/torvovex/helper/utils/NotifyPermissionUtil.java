/*
 * Reports whether the user allows this app's notifications, through the support library's
 * compatibility wrapper.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 通知栏权限
 */
public class NotifyPermissionUtil {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
