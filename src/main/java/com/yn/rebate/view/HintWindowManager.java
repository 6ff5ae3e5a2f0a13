/*
 * Shows one floating hint over other apps that asks the user to open this app, and removes it on
 * tap or after five seconds. A lazily created singleton keeps the application context, the window
 * manager and a handler. The view and its layout parameters are built on the first call to show
 * and reused after that. The showing flag stops the view from being added twice or removed when it
 * is not attached.
 */
package com.yn.rebate.view;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.accessib.coupon.lib.utils.HintFrame;
import com.app.miaoquanmao.R;
import com.common.cliplib.util.AppEnv;
import com.torvovex.helper.utils.AppUtils;

/**
 * 浮动提示窗口的管理类
 */
public class HintWindowManager {
    private static HintWindowManager instance;
    private View view;
    private Context context;
    private WindowManager windowManager = null;
    private boolean showing;
    private Handler handler;

    private HintWindowManager(Context context){
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // The handler binds to the looper of whichever thread first calls getInstance, and the
        // auto-hide runs there.
        handler = new Handler();
    }

    public static HintWindowManager getInstance(){
        if(instance == null){
            synchronized (HintFrame.class){
                if(instance == null){
                    instance = new HintWindowManager(AppEnv.getContext());
                }
            }
        }

        return instance;
    }

    private WindowManager.LayoutParams layoutParams = null;

    /**
     * 显示浮动窗口
     */
    public void show(){
        if(showing){
            return;
        }

        // Set before adding and reset if adding fails, so a refused attempt lets a later call try
        // again.
        showing = true;
        if(layoutParams == null){
            view = LayoutInflater.from(context).inflate(R.layout.hint_window, null);
            TextView hintWindowDesc = (TextView) view.findViewById(R.id.hint_window_desc);
            hintWindowDesc.setText("请打开" + context.getString(R.string.app_name) + "查看");

            //6.0之后需要判断是否有悬浮窗权限
            int type = 0;
            // With overlay permission on API 23 and up, TYPE_PHONE is used; otherwise API 19 to 23
            // use TYPE_TOAST, and all remaining cases use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(context)) {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 24) {
                type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            layoutParams = new WindowManager.LayoutParams();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // Leaves 20 raw pixels at each side, e.g. a 1080-pixel-wide screen gives 1040.
            layoutParams.width = displayMetrics.widthPixels - 20 * 2;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.type = type;
            // The window never takes focus and lets touches outside it reach the app below.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        try {
            windowManager.addView(view, layoutParams);
        } catch (RuntimeException e) {
            // 没有悬浮窗权限时系统拒绝添加（API 24 起没有 TYPE_TOAST 可退）
            e.printStackTrace();
            showing = false;
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拉起APP
                AppUtils.launchApp(context, context.getPackageName());
                dismiss();
                //移除浮动窗同时Cancel通知
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // This only removes a notification that was posted under the same id.
                notificationManager.cancel(79);
            }
        });

        // Hides the window after 5000 ms if it is still showing; a hide left from an earlier show
        // is dropped first.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(showing){
                    dismiss();
                }
            }
        }, 5000);
    }

    public boolean isShowing(){
        return showing;
    }

    /**
     * 关闭浮动窗口
     */
    public void dismiss(){
        // A second call, such as the timer firing after a tap, returns here without touching the
        // window manager.
        if(!showing || windowManager == null || view == null){
            return;
        }

        showing = false;
        windowManager.removeView(view);
    }
}
