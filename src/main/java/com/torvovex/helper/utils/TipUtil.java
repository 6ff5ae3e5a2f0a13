/*
 * Shows a short Snackbar, which attaches to a suitable parent found from the given view.
 */
package com.torvovex.helper.utils;

import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * 在所点的控件所在界面底部显示简短提示
 */
public class TipUtil {

    public static void show(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    public static void show(View view, @StringRes int resId) {
        Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
    }
}
