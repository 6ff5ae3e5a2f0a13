/*
 * Colours the status bar with one resource colour in a way that depends on the API level. It does
 * nothing below 4.4.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class StatusBarUtils {

    /**
     * 5.0 起直接设置状态栏颜色；4.4 上状态栏设为透明，在 decor 顶部加一条同色的 View。
     *
     * @param decor               窗口的 DecorView
     * @param fitsSystemWindows   内容布局是否为状态栏留出空间（4.4 透明状态栏时内容不被遮住）
     * @param colorRes            状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, ViewGroup decor, boolean fitsSystemWindows, @ColorRes int colorRes) {
        Window window = activity.getWindow();
        int color = ContextCompat.getColor(activity, colorRes);
        if (Build.VERSION.SDK_INT >= 21) {
            // A translucent status flag would stop setStatusBarColor from taking effect, so it is
            // cleared, and the window is told to draw the bar background itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // On 4.4 the bar cannot be coloured directly: it is made translucent and a coloured
            // View of status-bar height is laid under it at the top of decor.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusView = new View(activity);
            statusView.setBackgroundColor(color);
            // Each call adds another View, so it is meant to run once per window.
            decor.addView(statusView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
            ViewGroup content = (ViewGroup) decor.findViewById(android.R.id.content);
            View root = content == null ? null : content.getChildAt(0);
            if (root != null) {
                // With true, the content root is padded below the translucent bar instead of
                // drawing under it. With no root view, this step is skipped.
                root.setFitsSystemWindows(fitsSystemWindows);
            }
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        // Reads the platform dimension by name. If it is missing, height 0 makes the coloured view
        // invisible rather than failing.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
