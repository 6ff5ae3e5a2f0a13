/*
 * Device checks that gate Xposed-related and QQ-related options in the UI.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Xposed 模式相关判断
 */
public class XposedUtil {

    /**
     * 系统版本是否在 Xposed 框架支持的范围内（框架支持到 Android 8.1，API 27）。
     * 框架是否已安装、模块是否已激活另由 MainAgent / XposedEnable 判断。
     */
    public static boolean isSupport() {
        // True for API 27 and below, so 9.0 (API 28) and newer are treated as unsupported whatever
        // else is installed.
        return Build.VERSION.SDK_INT <= 27;
    }

    /**
     * 不借助 QQ 互联 SDK 也能加官方 QQ 群：已安装的手Q能处理 mqqopensdkapi 加群链接时为 true，
     * 此时设置页才显示"官方手Q"一栏。
     */
    public static boolean isWithoutQQConnect(Context context) {
        // 与设置页 openQqContact 发出的 Intent 同形（只带 data）
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr"));
        // True only if at least one installed activity resolves the link. An empty result hides
        // the option.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
