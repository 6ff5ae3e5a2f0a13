/*
 * Detects whether the soft keyboard is showing for one activity by listening to global layout
 * passes on its content view. On each pass it compares the root view height with the visible
 * window frame. attach must run first: it caches the status and navigation bar heights, finds the
 * content view and registers the listener. From then on the listener flips keyboardShown and calls
 * the state listener each time the gap crosses the bar threshold. detach removes the same listener
 * instance, and the static helpers show or hide the input method for an EditText without any
 * attached state.
 */
package com.torvovex.helper.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

/**
 * 键盘帮助类
 */
public class KeyboardHelper {

    /**
     * Both bar heights are measured once in attach, and their sum is the threshold: a height gap
     * larger than that sum counts as the keyboard being up.
     */
    private int statusBarHeight;
    private int navigationBarHeight;
    /**
     * 窗口的内容视图
     */
    private View contentView;
    /**
     * 键盘的状态
     */
    private boolean keyboardShown;
    /**
     * 键盘状态发生改变的监听
     */
    private KeyboardStateListener stateListener;
    /**
     * 键盘布局发生改变时的监听
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // 显示状态通知栏会导致获取的组件高度有少了，所以可以通过组件高度与窗口实际可视部分的高度之差来算出键盘的高度
            Rect rect = new Rect();
            contentView.getWindowVisibleDisplayFrame(rect);
            // Gap between the full root height and the visible frame; e.g. a root of 1920 with a
            // frame top of 72 and bottom of 1100 gives 1920 - 1028 = 892.
            int keyboardHeight = contentView.getRootView().getHeight() - (rect.bottom - rect.top);
            // 减去状态通知栏的高度
            if (KeyboardHelper.this.keyboardHeight == -1) {
                // The height is recorded only once, while the field is still -1, and only when the
                // gap exceeds the bars; with bars of 72 + 126 = 198 and a gap of 892 it stores
                // 694, and later passes never change it.
                if (keyboardHeight > statusBarHeight + navigationBarHeight) {
                    KeyboardHelper.this.keyboardHeight = keyboardHeight - statusBarHeight - navigationBarHeight;
                }
            }
            // 如果键盘显示
            if (keyboardShown) {
                // 且键盘高度不超过状态栏与导航栏高度之和
                if (keyboardHeight <= statusBarHeight + navigationBarHeight) {
                    // Hidden is reported only on the transition from shown, so repeated layout
                    // passes with the keyboard down do not fire the callback again.
                    keyboardShown = false;
                    // 如果已经注册了状态监听，则执行接口
                    if (stateListener != null)
                        stateListener.onKeyboardHidden();
                }
            } else {
                if (keyboardHeight > statusBarHeight + navigationBarHeight) {
                    keyboardShown = true;
                    // 如果已经注册了状态监听，则执行接口
                    if (stateListener != null)
                        stateListener.onKeyboardShown();
                }
            }
        }

    };

    /**
     * Stays -1 until the first layout pass whose gap is above the bar threshold, so callers of
     * getKeyboardHeight must treat -1 as not yet known.
     */
    private int keyboardHeight = -1;

    /**
     * 依附窗口
     */
    public void attach(Activity activity, KeyboardStateListener listener) {
        this.statusBarHeight = getStatusBarHeight(activity);
        this.navigationBarHeight = getNavigationBarHeight(activity);
        this.contentView = findContentView(activity);
        this.stateListener = listener;
        // Registering last means contentView and both bar heights are already set before any
        // layout callback reads them.
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 断开依附窗口
     */
    public void detach() {
        // Below API 16 only removeGlobalOnLayoutListener exists; either way the instance added in
        // attach is removed, and contentView must already be set by attach.
        if (Build.VERSION.SDK_INT < 16) {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } else {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * 显示键盘
     *
     * @param activity activity
     * @param editText editText
     */
    public static void showSoftInput(Activity activity, EditText editText) {
        // Focus is requested first so the input method has a focused editor to attach to;
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        editText.requestFocus();
        InputMethodManager imn = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imn.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏键盘
     *
     * @param activity activity
     * @param editText editText
     */
    public static void hideSoftInput(Activity activity, EditText editText) {
        InputMethodManager imn = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the EditText's window token, so the view must be attached to a window for the hide
        // to take effect.
        imn.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private static FrameLayout findContentView(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        return (FrameLayout) decorView.findViewById(android.R.id.content);
    }

    /**
     * 获取通知栏的高度
     *
     * @return 通知栏高度，获取失败时为 0
     */
    private static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Looks up the internal dimen resource id through reflection; any failure is logged
            // and leaves 0, which lowers the keyboard threshold to the navigation bar alone.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int dimenId = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(dimenId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static int getNavigationBarHeight(Activity context) {
        int navigationBarHeight = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();

            // 可用显示区域的高度
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // getMetrics gives the usable height and getRealMetrics the full display height; e.g.
            // 2160 real and 2034 usable give a bar of 126, and any Throwable gives 0.
            int screenHeight = dm.heightPixels;

            // 屏幕实际高度，与可用高度之差即为导航栏高度
            context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            int fullHeight = dm.heightPixels;
            navigationBarHeight = fullHeight > screenHeight ? fullHeight - screenHeight : 0;
        } catch (Throwable e) {
            // 获取失败时按无导航栏处理
        }
        return navigationBarHeight;
    }

}
