/*
 * Handles the action broadcasts for the permission and notification buttons; each intent action
 * selects one branch. A branch opens a settings screen or activity, flips flags in PrefsUtils,
 * shows or cancels the notification, or toggles the floating view. The status bar panel is
 * collapsed first on every receive. The accessibility and clipboard branches, and the overlay
 * failure paths, then broadcast a UI refresh action after updating the flags.
 */
package com.torvovex.helper.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.accessib.coupon.lib.utils.AccessibilityUtils;
import com.app.miaoquanmao.R;
import com.common.cliplib.util.TipViewController;
import com.url.coupon.lib01.MainAgent;
import com.url.coupon.lib01.common.InterfaceReceiver;
import com.url.coupon.lib01.common.interfaze.ConfigUtil;
import com.url.coupon.lib01.xposed.XposedEnable;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.OpenPermissionActivity;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.DeviceUtils;
import com.torvovex.helper.utils.NotificationHelper;
import com.torvovex.helper.utils.OverlayPermissionUtils;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.utils.XposedUtil;

import java.lang.reflect.Method;
import java.util.Map;

public class ActionReciver extends BroadcastReceiver {

    NotificationHelper notifier;

    public boolean isXposedAvailable() {
        // All three checks must pass: platform support, the framework being installed, and the
        // module being enabled.
        return XposedUtil.isSupport() && MainAgent.isXposedFrameInstall() && XposedEnable.isEnable();
    }

    private boolean isAboveAndroid7(){
        // Greater than M (23) means API 24 or higher.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    private void updateXposedConfig(Context context, boolean isOpen, boolean isAutoOpen){
        // The callback ignores the returned configuration, so the update is not followed up by
        // this receiver.
        ConfigUtil.update(context, context.getPackageName(), isOpen, isAutoOpen, new InterfaceReceiver() {
            @Override
            protected void onCallBackConfig(Map<String, Boolean> data) {

            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Collapsing happens before dispatch, so the panel closes for every action, including
        // those that only touch the notification.
        collapseStatusBar(context);

        // Order of preference: is_main_auto_open only opens the main activity. Otherwise
        // xposed_first tries the hook path when it is available. If it is not, xposed_first is
        // cleared so later presses go straight to the accessibility path.
        if ("com.app.miaoquanmao.brocast.helper.ACCESS_OPEN".equals(action)) {
            //无障碍权限按钮监听
            boolean isXposedFirst = PrefsUtils.getBoolean("xposed_first", false);
            boolean isMainAutoOpen = PrefsUtils.getBoolean("is_main_auto_open", false);
            boolean enable = AccessibilityUtils.isAccessibilityServiceEnabled(context);

            if (isMainAutoOpen) {
                Intent intentMain = new Intent(context, MainActivity.class);
                intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intentMain);
            } else if (isXposedFirst) {
                if (isXposedAvailable()) {
                    PrefsUtils.put("xposed_open", true);
                    // The hook config is updated only on API 24 and up; on older versions only the
                    // xposed_open flag is stored.
                    if(isAboveAndroid7()){
                        updateXposedConfig(context, true,PrefsUtils.getBoolean("auto_open", true));
                    }

                } else {
                    PrefsUtils.put("xposed_first", false);
                    // When the service is already on, only the flag is stored; otherwise
                    // guideAccessibility runs, and it stores access_open as well.
                    if (!enable) {
                        guideAccessibility(context);
                    } else {
                        PrefsUtils.put("access_open", true);
                    }
                }
            } else {
                if (!enable) {
                    guideAccessibility(context);
                } else {
                    PrefsUtils.put("access_open", true);
                }
            }
            sendRefreshBroadcast(context);

        } else if ("com.app.miaoquanmao.brocast.helper.CLIP_OPEN".equals(action)) {
            //复制板权限按钮监听
            boolean isCopyOpen = PrefsUtils.getBoolean("copy_open", true);

            // copy_open defaults to true, so a press with no stored value opens the main activity;
            // when the stored value is false the press only sets it back to true.
            if (isCopyOpen) {
                Intent intentMain = new Intent(context, MainActivity.class);
                intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intentMain);

            } else {
                PrefsUtils.put("copy_open", true);
            }
            if(PrefsUtils.getBoolean("notify_open",true)) {
                NotificationHelper.getInstance(context).showNotification();
            }

            sendRefreshBroadcast(context);
        } else if ("com.app.miaoquanmao.brocast.helper.FLOAT_OPEN".equals(action)) {
            //悬浮窗权限按钮监听
            if (!canDrawOverlay(context) && !PrefsUtils.getBoolean("float_open_fail",false)) {
                //无权限并且没有设置失败标记
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // The package: URI opens the overlay page for this app specifically on API
                        // 23 and up.
                        Intent drawIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                        drawIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(drawIntent);

                        // The notification is posted again 2000 ms later on the main thread,
                        // checking notify_open at that moment rather than now.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(PrefsUtils.getBoolean("notify_open",true)) {
                                    NotificationHelper.getInstance(context).showNotification();
                                }
                            }
                        },2000);

                    } catch (Throwable e) {
                        // Any failure to launch settings sets the persistent flag, so the next
                        // press skips this attempt.
                        PrefsUtils.put("float_open_fail", true);
                        Toast.makeText(context.getApplicationContext(), R.string.open_setting_failed_diy, Toast.LENGTH_LONG).show();
                        sendRefreshBroadcast(context);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // API 18 to 22 go through OverlayPermissionUtils, and a false return is
                    // handled exactly like a launch failure.
                    if (!OverlayPermissionUtils.tryOpenOverlaySetting(context)) {
                        PrefsUtils.put("float_open_fail", true);
                        Toast.makeText(context.getApplicationContext(), R.string.open_setting_failed_diy, Toast.LENGTH_LONG).show();
                        sendRefreshBroadcast(context);
                    }
                } else {
                    PrefsUtils.put("float_open_fail", true);
                    Toast.makeText(context.getApplicationContext(), "请到系统设置应用中允许开启悬浮窗权限！", Toast.LENGTH_LONG).show();
                    sendRefreshBroadcast(context);
                }
            } else {
                // Reached when overlay is already granted or an earlier attempt to open settings
                // failed.
                Intent permissionIntent = new Intent(context, OpenPermissionActivity.class);
                permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(permissionIntent);
            }

        }else if("com.app.miaoquanmao.brocast.helper.NOTIFY_RUN".equals(action)){
            if(PrefsUtils.getBoolean("notify_open",true)) {
                NotificationHelper.getInstance(context).showNotification();
            }
        }else if("com.app.miaoquanmao.brocast.helper.NOTIFY_CANCEL".equals(action)){
            NotificationHelper.getInstance(context).cancelNotification();
        }else if("com.app.miaoquanmao.brocast.helper.SHOW_FLOAT_OPEN".equals(action)){
            TipViewController.getInstance().showHideFloatView();
        }else if("com.app.miaoquanmao.brocast.helper.SHOW_FLOAT_CLOSE".equals(action)){
            TipViewController.getInstance().showTransFloatView();
        }

    }


    public void guideAccessibility(Context context) {

        // The settings screen and hint toast appear only while the service is off, but access_open
        // and the notification are updated in every case.
        if (!AccessibilityUtils.isAccessibilityServiceEnabled(context)) {
            AccessibilityUtils.goToAccessibilitySetting(context);
            String subMenuHint = "";
            // The hint adds a phrase naming the accessibility sub-menu on devices where
            // DeviceUtils reports one.
            if (DeviceUtils.hasAccessibilitySubMenu())
                subMenuHint = "在「无障碍」中";
            Toast.makeText(context.getApplicationContext(), "请" + subMenuHint + "打开 「" + context.getString(R.string.app_name) + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();
        }
        PrefsUtils.put("access_open", true);
        if(PrefsUtils.getBoolean("notify_open",true)) {
            NotificationHelper.getInstance(context).showNotification();
        }
    }

    private void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent();
        // The broadcast carries no extras; only the action string matters.
        intent.setAction("com.android.action.REFRESH_UI");
        context.sendBroadcast(intent);
    }

    public void collapseStatusBar(Context context) {
        try {
            // The status bar service is reached by its string name and reflection: collapse up to
            // API 16, collapsePanels from API 17, and any exception is logged and ignored so the
            // action still proceeds.
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean canDrawOverlay(Context context) {
        // API 23 and up use the public check, API 18 to 22 ask AppOps, and older versions report
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 24 为悬浮窗权限的 AppOps 操作码
            return AppUtils.checkOpAllowed(context, AppUtils.OP_SYSTEM_ALERT_WINDOW);
        } else {
            return true;
        }
    }


}
