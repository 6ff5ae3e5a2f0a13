/*
 * Answers one device question: whether the overlay-permission state should be read again after a
 * short wait on returning from the settings page.
 */
package com.torvovex.helper.utils;

import android.os.Build;

/**
 * 机型相关判断
 */
public class PhoneUtils {

    /**
     * 从悬浮窗权限设置页返回后，权限状态需要稍后才能读到的机型：
     * Android 8.0（API 26）的 canDrawOverlays 返回滞后，小米、魅族的权限管理同步滞后。
     */
    public static boolean needsDelayedRefresh() {
        String manufacturer = Build.MANUFACTURER;
        // Matches API 26 exactly, so 8.1 (API 27) is included only for Xiaomi or Meizu.
        return Build.VERSION.SDK_INT == 26
                || "Xiaomi".equalsIgnoreCase(manufacturer)
                || "Meizu".equalsIgnoreCase(manufacturer);
    }
}
