/*
 * Shows one floating overlay window with a WeChat name and a red packet code, which the user can
 * drag and which snaps to the left or right screen edge when released. getInstance lazily builds
 * the single instance from the application context. show adds the view to the WindowManager and
 * fills in the texts, and dismiss removes it. The shown flag keeps the view from being added
 * twice. Window parameters and listeners are created on the first show and reused afterwards, and
 * the two copy buttons put the latest values on the clipboard.
 */
package com.yn.rebate.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.miaoquanmao.R;
import com.common.cliplib.util.AppEnv;
import com.common.cliplib.util.ClipboardUtil;

import java.text.DecimalFormat;

public class RedPacketOpener implements View.OnClickListener {
    private Context context;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private boolean shown;
    public static final String TAG = "RedPackageFrame";
    private static final DecimalFormat TWO_DIGIT_FORMAT = new DecimalFormat("00");
    private TextView wechatNameView;
    private TextView redCodeView;
    private TextView wechatHintView;
    private TextView redCodeHintView;
    private ImageView closeButton;
    private View rootView;
    private String wechatName;
    private String redCode;
    /**
     * down values are the finger's offset inside the view at ACTION_DOWN, and raw values are the
     * latest screen coordinates. Raw minus down gives the window's top-left position.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private float posX;
    private float posY;
    private float rawX;
    private float rawY;
    private static RedPacketOpener instance;

    private RedPacketOpener(Context context) {
        // Only the application context is kept, so this long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        initViews();
    }

    /**
     * The null check is repeated under the class lock so that concurrent first calls create only
     * one instance.
     */
    public static RedPacketOpener getInstance() {
        if (instance == null) {
            synchronized (RedPacketOpener.class) {
                if (instance == null) {
                    instance = new RedPacketOpener(AppEnv.getContext());
                }
            }
        }
        return instance;
    }

    private void initViews() {
        // Because the view is inflated with a null parent, the layout's root size attributes are
        // ignored and the window's LayoutParams set the size.
        rootView = LayoutInflater.from(context).inflate(R.layout.red_package_frame, null);
        closeButton = (ImageView) rootView.findViewById(R.id.closed_bt);
        wechatNameView = (TextView) rootView.findViewById(R.id.wechat_name);
        redCodeView = (TextView) rootView.findViewById(R.id.redcode_number);
        // Both copy buttons are routed to onClick in this class, while the close button is wired
        // inside show.
        rootView.findViewById(R.id.copy_wechat_name).setOnClickListener(this);
        rootView.findViewById(R.id.copy_redcode_number).setOnClickListener(this);

    }

    public void show(String wechatName, String redCode) {
        // A call made while the overlay is visible is ignored, including its new name and code.
        if (shown) {
            return;
        }
        this.wechatName = wechatName;
        this.redCode = redCode;
        shown = true;
        // layoutParams is null only before the first show, so setup runs once. On that first show,
        // initViews runs again and replaces the views the constructor built before the listeners
        // are attached.
        if (layoutParams == null) {
            initViews();
            int windowType = WindowManager.LayoutParams.TYPE_PHONE;
            // TYPE_TOAST is used on API 19 to 23 when overlay permission is missing; in every
            // other case TYPE_PHONE is kept. For example, API 22 gets TYPE_TOAST, API 23 with
            // permission gets TYPE_PHONE, and API 26 gets TYPE_PHONE.
            if ((Build.VERSION.SDK_INT < 23 || !Settings.canDrawOverlays(context))
                    && Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 24) {
                windowType = WindowManager.LayoutParams.TYPE_TOAST;
            }
            layoutParams = new WindowManager.LayoutParams();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            layoutParams.x = 0;//left
            // The window starts at the left edge with its top at half the screen height, so a 1920
            // px tall screen puts y at 960.
            layoutParams.y = dm.heightPixels / 2;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.type = windowType;
            // Because the window is neither focusable nor touch-modal, key input and touches
            // outside it reach the app underneath. Outside touches still arrive here as
            // ACTION_OUTSIDE.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent m) {
                    rawX = m.getRawX();
                    rawY = m.getRawY();
                    switch (m.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = m.getX();
                            downY = m.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            upX = m.getX();
                            upY = m.getY();
                            // A move of more than 3 px on either axis counts as a drag, and the
                            // int cast truncates, so 3.9 px does not. For example, a press at
                            // (10,10) that moves to (12,15) drags because 5 > 3.
                            if ((int) Math.abs(upY - downY) > 3 || (int) Math.abs(upX - downX) > 3) {
                                updatePosition();
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            upX = m.getX();
                            upY = m.getY();
                            // A release within the threshold counts as a tap: the down point is
                            // cleared and returning false leaves the event to the view's normal
                            // handling.
                            if ((int) Math.abs(upY - downY) > 3 || (int) Math.abs(upX - downX) > 3) {
                                snapToEdge();
                            } else {
                                downX = downY = 0;
                                return false;
                            }
                            break;
                    }
                    // Every other action, including ACTION_OUTSIDE, is consumed.
                    return true;
                }
            });
        }
        windowManager.addView(rootView, layoutParams);
        setTexts();
    }

    private void updatePosition() {
        // The finger stays at the same spot inside the view; for example, raw (500,800) with a
        // down offset of (40,20) places the window at (460,780).
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    private void snapToEdge() {
        posX = rawX - downX;
        posY = rawY - downY;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The decision uses the window's left x. On a 1080 px wide screen, x 600 becomes 1080 and
        // x 300 becomes 0, while y stays where the window was dropped.
        if (posX >= dm.widthPixels / 2) {
            posX = dm.widthPixels;
        } else {
            posX = 0;
        }
        layoutParams.x = (int) posX;
        layoutParams.y = (int) posY;
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    /**
     * Runs after each addView, so the texts always reflect the latest show arguments.
     */
    private void setTexts() {
        // Each line is built as HTML so that the step number and the value are coloured and bold,
        // and Html.fromHtml turns it into styled text.
        wechatNameView.setText(Html.fromHtml("<font color='#ffd798'>1、</font>添加微信号 <font color='#ffd798'><b><tt>"
                + wechatName + "</b></tt></font> 加为好友"));
        redCodeView.setText(Html.fromHtml("<font color='#ffd798'>2、</font>发送红包码 <font color='#ffd798'><b><tt>"
                + redCode + "</b></tt></font> 即可领取"));
    }

    public boolean isShowing() {
        // This reports the flag, not whether the view is actually attached to the window.
        return shown;
    }

    public void dismiss() {
        // Calling this when nothing is shown does nothing. The views and layout params are kept
        // for the next show.
        if (shown && windowManager != null && rootView != null) {
            shown = false;
            windowManager.removeView(rootView);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two copy buttons register this listener, so any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.copy_wechat_name:
                // Copies the values from the latest show call.
                ClipboardUtil.copyText(context,
                        wechatName);
                Toast.makeText(context.getApplicationContext(), "成功复制微信号", Toast.LENGTH_SHORT).show();
                break;
            case R.id.copy_redcode_number:
                ClipboardUtil.copyText(context, redCode);
                Toast.makeText(context.getApplicationContext(), "成功复制红包码", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
