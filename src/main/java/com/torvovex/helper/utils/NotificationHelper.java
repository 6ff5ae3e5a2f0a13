/*
 * Builds the ongoing status-bar notification with one tap target that opens MainActivity and three
 * action buttons that broadcast to ActionReciver. The button labels are read from preferences and
 * the overlay permission at build time. Reposting with the same id replaces the shown notification
 * in place, which is how a state change is reflected. A single instance holds the application
 * context and the NotificationManager.
 */
package com.torvovex.helper.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.app.miaoquanmao.R;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.reciver.ActionReciver;

/**
 * 常驻通知栏：三个按钮（自动找券、手动找券、悬浮窗）发广播给 ActionReciver，
 * 按钮文字带当前开关状态，状态变化后调用方重新 showNotification 刷新。
 * 是否显示由调用方按配置 notify_open 决定。
 */
public class NotificationHelper {
    /**
     * Fixed id, so showNotification replaces and cancelNotification removes the same notification.
     */
    private static final int NOTIFICATION_ID = 0x10;

    private static final String ACTION_ACCESS_OPEN = "com.app.miaoquanmao.brocast.helper.ACCESS_OPEN";
    private static final String ACTION_CLIP_OPEN = "com.app.miaoquanmao.brocast.helper.CLIP_OPEN";
    private static final String ACTION_FLOAT_OPEN = "com.app.miaoquanmao.brocast.helper.FLOAT_OPEN";

    private static NotificationHelper instance;

    private final Context context;
    private final NotificationManager notificationManager;

    private NotificationHelper(Context context) {
        // Keeping the application context means the singleton never holds an Activity alive,
        // whichever context the first caller passes.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Only the first call's context is used; later arguments are ignored.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * 显示（或刷新）常驻通知
     */
    public void showNotification() {
        // Defaults match each setting's first-run state: auto-find off and manual copy-find on.
        boolean autoOpen = PrefsUtils.getBoolean("is_main_auto_open", false);
        boolean copyOpen = PrefsUtils.getBoolean("copy_open", true);
        // Floating-window state comes from the live permission, not from a stored flag.
        boolean floatOpen = AppUtils.hasOverlayPermission(context);

        PendingIntent mainIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("找券服务运行中")
                .setWhen(0)
                .setOngoing(true)
                .setContentIntent(mainIntent)
                .addAction(0, "自动找券" + stateText(autoOpen), actionIntent(ACTION_ACCESS_OPEN))
                .addAction(0, "手动找券" + stateText(copyOpen), actionIntent(ACTION_CLIP_OPEN))
                .addAction(0, "悬浮窗" + stateText(floatOpen), actionIntent(ACTION_FLOAT_OPEN));
        // Posting with an existing id updates the labels without adding a second entry.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private String stateText(boolean open) {
        return open ? "(开)" : "(关)";
    }

    // 显式广播，只发给本应用的 ActionReciver
    private PendingIntent actionIntent(String action) {
        // All three share request code 0 but differ by action, so they stay three distinct
        // PendingIntents rather than overwriting one another.
        Intent intent = new Intent(action);
        intent.setClass(context, ActionReciver.class);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}
