/*
 * Opens a device-specific screen where the user can grant the floating-window permission.
 * candidates builds an ordered list of intents for the current manufacturer, and open tries them
 * in turn until one starts. The app details page is always appended last, so the list is never
 * empty. The public entry points differ only in whether an Activity receives the result.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Android 4.3 ~ 5.1（API 18-22）的悬浮窗权限设置页。
 * 这些版本没有系统统一的悬浮窗设置，权限由各厂商的权限管理页管理。
 * 返回 false 表示没有打开任何设置页。
 */
public class OverlayPermissionUtils {

    /**
     * Has the same effect as tryOpenOverlaySetting: both start from the context in a new task,
     * with no result.
     */
    public static boolean openPermissionSettings(Context context) {
        return open(context, null, 0);
    }

    /**
     * The activity path gets onActivityResult with requestCode when the user returns, and the
     * given context is used only for the package name.
     */
    public static boolean openPermissionSettingsForResult(Context context, Activity activity, int requestCode) {
        return open(context, activity, requestCode);
    }

    /**
     * 供广播接收者调用（新任务中打开）
     */
    public static boolean tryOpenOverlaySetting(Context context) {
        return open(context, null, 0);
    }

    /**
     * 依次尝试本机厂商的权限页和应用详情页，打开第一个能打开的
     */
    private static boolean open(Context context, Activity activity, int requestCode) {
        // Tried in list order, so manufacturer pages win over the generic details page.
        for (Intent intent : candidates(context.getPackageName())) {
            try {
                if (activity != null) {
                    // No NEW_TASK flag here, because a result cannot be delivered across tasks.
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    // Required when starting an activity from a non-Activity context such as a
                    // receiver or service.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return true;
            } catch (Throwable e) {
                LogUtils.d("open overlay setting failed " + intent + " " + e);
            }
        }
        return false;
    }

    /**
     * Builds the intents for the current Build.MANUFACTURER, compared case-insensitively.
     */
    private static List<Intent> candidates(String packageName) {
        List<Intent> list = new ArrayList<>();
        String manufacturer = Build.MANUFACTURER;
        if ("Xiaomi".equalsIgnoreCase(manufacturer)) {
            // MIUI 应用权限编辑页（V6/V7 与 V8 起的两个版本）
            Intent miui = new Intent("miui.intent.action.APP_PERM_EDITOR");
            miui.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            miui.putExtra("extra_pkgname", packageName);
            list.add(miui);
            // Second MIUI page, tried only if the first cannot be started.
            Intent miui8 = new Intent("miui.intent.action.APP_PERM_EDITOR");
            miui8.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            miui8.putExtra("extra_pkgname", packageName);
            list.add(miui8);
        } else if ("Meizu".equalsIgnoreCase(manufacturer)) {
            Intent meizu = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            meizu.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
            meizu.putExtra("packageName", packageName);
            list.add(meizu);
        } else if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer)) {
            Intent huawei = new Intent();
            huawei.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
            list.add(huawei);
        }
        // 其他机型：应用详情页
        list.add(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
        return list;
    }
}
