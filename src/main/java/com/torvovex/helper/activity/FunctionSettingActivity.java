/*
 * A settings screen whose switches are each backed by a PrefsUtils key. Row clicks go through one
 * shared click listener, which may ask for confirmation or send the user to a system permission
 * page before flipping a switch. Each switch's change listener then stores the new value and, for
 * some switches, sends a broadcast or pushes the Xposed config. The refresh methods rebuild the
 * switches from preferences and current permissions. On Android N and later the Xposed config is
 * loaded asynchronously through ConfigUtil, and configLoaded gates later row clicks and config
 * pushes. onPause turns the stored mode choice into the xposed_open and access_open flags and
 * sends the result to ConfigUtil.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.accessib.coupon.lib.utils.AccessibilityUtils;
import com.app.miaoquanmao.R;
import com.common.cliplib.util.TipViewController;
import com.url.coupon.lib01.MainAgent;
import com.url.coupon.lib01.common.InterfaceReceiver;
import com.url.coupon.lib01.common.interfaze.ConfigUtil;
import com.url.coupon.lib01.xposed.XposedEnable;
import com.torvovex.helper.utils.XposedUtil;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.NotifyPermissionUtil;
import com.torvovex.helper.utils.NotificationHelper;
import com.torvovex.helper.utils.PrefsUtils;
import com.torvovex.helper.utils.TipUtil;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.Dialog;
import com.torvovex.helper.view.DialogHelper;
import com.torvovex.helper.view.SimpleDialog;

import java.util.Map;

/**
 * 功能设置界面
 */
public class FunctionSettingActivity extends BaseActivity {
    //标记Xposed服务是否开起
    public static final String XPOSED_OPEN_KEY = "xposed_open";
    //标记自动领取服务是否开起
    public static final String AUTO_OPEN_KEY = "auto_open";
    //标记Xposed模式优先
    public static final String XPOSED_FIRST_KEY = "xposed_first";
    //标记无障碍服务开启
    public static final String ACCESS_OPEN_KEY = "access_open";
    /**
     * 打开系统通知设置页面的请求码
     */
    private final int notifyRequestCode = 122;
    /**
     * Shown only while the asynchronous config read started in initSwitchStates is pending on
     * Android N and later; the loadXposedConfig callback hides it again.
     */
    private ProgressBar progressBar;
    // 状态记录
    private boolean xposedFirst = false;
    /**
     * These mirror the switch states. Each is reassigned by its switch listener or refresh method,
     * so the initial values here matter only until initSwitchStates runs.
     */
    private boolean autoOpen = true;
    private boolean manualOpen = true;
    private boolean pendingFlag = true;
    private boolean notifyOpen = true;
    private boolean runningOpen;
    private boolean floatOpen = true;
    //UI控件
    private RelativeLayout notifyRow;
    private RelativeLayout floatRow;
    private RelativeLayout runningRow;
    private RelativeLayout manualRow;
    private RelativeLayout autoRow;
    private RelativeLayout xposedRow;
    private SwitchCompat notifySwitch;
    private SwitchCompat floatSwitch;
    private SwitchCompat runningSwitch;
    private SwitchCompat manualSwitch;
    private SwitchCompat autoSwitch;
    private SwitchCompat xposedSwitch;
    private TextView hintText;
    /**
     * Set to true only by applyConfigMap and reset by both showXposedNot methods. While false, the
     * Xposed row refuses to turn on under the condition in the click listener, and config pushes
     * before Android N are skipped.
     */
    private boolean configLoaded = false;
    //按钮点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.funsetting_xposed_click_rl) {
                // Turning Xposed-first off is allowed with no checks.
                if (xposedFirst) {
                    xposedSwitch.setChecked(!xposedFirst);
                } else {
                    //未加载成功过配置文件
                    if (!configLoaded) {
                        //Xposed未激活或7.0以上
                        if (!(XposedEnable.isEnable() && !isAndroidNOrLater())) {
                            //未安装框架
                            if (!MainAgent.isXposedFrameInstall()) {
                                TipUtil.show(v, getString(R.string.xposed_not_frame_hit));
                            } else {
                                TipUtil.show(v, String.format(getString(R.string.xposed_not_active_hit),
                                        getString(R.string.app_name)));
                            }
                            return;
                        }
                    }
                    xposedSwitch.setChecked(!xposedSwitch.isChecked());
                }
            } else if (id == R.id.funsetting_auto_click_rl) {//关闭自动
                // Turning automatic claiming off needs confirmation, and the dialog's confirm
                // button does the flip. Turning it on flips at once.
                if (autoOpen) {
                    confirmSwitchOff("关闭意味着您需要手动领券，是否需要继续关闭？", autoSwitch);
                } else {
                    autoSwitch.setChecked(!autoSwitch.isChecked());
                }
            } else if (id == R.id.funsetting_manual_clicl_rl) {
                if (manualOpen) {
                    confirmSwitchOff("关闭意味着您需要手动领券，是否需要继续关闭？", manualSwitch);
                } else {
                    manualSwitch.setChecked(!manualSwitch.isChecked());
                }
            } else if (id == R.id.funsetting_notify_click_rl) {//开启通知栏普通通知提醒
                // The switch flips only while the system allows this app's notifications.
                // Otherwise the system page is opened with notifyRequestCode, and onActivityResult
                // re-checks on return.
                if (NotifyPermissionUtil.isNotificationEnabled(getApplicationContext())) {
                    notifySwitch.setChecked(!notifySwitch.isChecked());
                } else {
                    Toast.makeText(getApplicationContext(), "请打开通知栏权限", Toast.LENGTH_SHORT).show();
                    openNotifySettings(v);
                }
            } else if (id == R.id.funsetting_float_click_rl) {//显示悬浮框
                // The float_open_fail preference bypasses the overlay permission check, so the
                // switch can flip without that permission.
                if (AppUtils.hasOverlayPermission(FunctionSettingActivity.this) || PrefsUtils.getBoolean("float_open_fail", false)) {
                    floatSwitch.setChecked(!floatSwitch.isChecked());
                } else {
                    //打开悬浮框权限
                    PrefsUtils.put("show_float_open", true);
                    // When the settings page cannot be opened, refreshNotifySwitch runs, which
                    // also calls refreshFloatSwitch. The float switch then goes back to what the
                    // preference and the permission allow.
                    if (!AppUtils.openOverlaySettings(v)) {
                        refreshNotifySwitch();
                    }
                }
            } else if (id == R.id.funsetting_runing_click_rl) {//运行时服务提示
                runningSwitch.setChecked(!runningSwitch.isChecked());
            } else if (id == R.id.funsetting_question_click_rl) {//使用帮助页面
                startActivity(new Intent(FunctionSettingActivity.this, HelperUserActivity.class));
            } else if (id == R.id.funsetting_permission_click_rl) {//开启必要权限
                startActivity(new Intent(FunctionSettingActivity.this, OpenPermissionActivity.class));
            } else if (id == R.id.funsetting_connect_click_rl) {//官方手Q
                // openQqContact returns false when starting the activity throws.
                if (!openQqContact()) {
                    TipUtil.show(v, "未安装手Q或安装的版本不支持");
                }
            } else if (id == R.id.funsetting_about_click_rl) {//关于软件
                showAboutDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_setting);
        // Tints the status bar with the primary color.
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run after setContentView so that findViewById can find the rows and switches.
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        manualRow = findViewById(R.id.funsetting_manual_clicl_rl);
        manualSwitch = findViewById(R.id.funsetting_manual_clicl_switch);
        autoRow = findViewById(R.id.funsetting_auto_click_rl);
        autoSwitch = findViewById(R.id.funsetting_auto_click_switch);
        xposedRow = findViewById(R.id.funsetting_xposed_click_rl);
        xposedSwitch = findViewById(R.id.funsetting_xposed_click_switch);
        hintText = findViewById(R.id.permiss_access_click_hint_tv);
        progressBar = findViewById(R.id.xposed_checking);
        notifySwitch = findViewById(R.id.funsetting_notify_click_switch);
        notifyRow = findViewById(R.id.funsetting_notify_click_rl);
        floatRow = findViewById(R.id.funsetting_float_click_rl);
        floatSwitch = findViewById(R.id.funsetting_float_click_switch);
        runningRow = findViewById(R.id.funsetting_runing_click_rl);
        runningSwitch = findViewById(R.id.funsetting_runing_click_switch);
        //开启通知栏 普通通知提醒
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the state and broadcasts a run or cancel action to whichever component
                // listens for these actions.
                notifyOpen = isChecked;
                PrefsUtils.put("notify_open", notifyOpen);
                if (notifyOpen) {
                    sendBroadcast(new Intent("com.app.miaoquanmao.brocast.helper.NOTIFY_RUN"));
                } else {
                    sendBroadcast(new Intent("com.app.miaoquanmao.brocast.helper.NOTIFY_CANCEL"));
                }
            }
        });
        //显示悬浮窗
        floatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                floatOpen = isChecked;
                PrefsUtils.put("show_float_open", floatOpen);
                if (floatOpen) {
                    // 显示悬浮窗
                    if (!TipViewController.getInstance().isShowView()) {
                        sendBroadcast(new Intent("com.app.miaoquanmao.brocast.helper.SHOW_FLOAT_OPEN"));
                    }
                } else {
                    // 关闭悬浮窗
                    sendBroadcast(new Intent("com.app.miaoquanmao.brocast.helper.SHOW_FLOAT_CLOSE"));
                }
                // Re-derives the float switch from the value just stored and the permission.
                // Example: stored true with no permission and no fail flag gives
                // setChecked(false), which fires this listener again with false. That stores false
                // and sends close; the second refresh changes nothing, so the chain stops.
                refreshNotifySwitch();
            }
        });
        //运行时服务吐丝
        runningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                runningOpen = isChecked;
                PrefsUtils.put("show_running_open", runningOpen);
            }
        });
        //手动领取
        manualSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manualOpen = isChecked;
                PrefsUtils.put("copy_auto_open", manualOpen);
                // Re-reads the value just written, so setChecked gets the same state and this
                // listener does not fire again.
                refreshManualSwitch();
            }
        });
        //Xposed模式优先监听
        xposedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                xposedFirst = isChecked;
                LogUtils.log("save KEY_XPOSE_FIRST " + xposedFirst);
                PrefsUtils.put("xposed_first", xposedFirst);
                // Turning Xposed-first off while main automatic mode is on and the accessibility
                // service is enabled shows a hint.
                if (!xposedFirst) {
                    if (PrefsUtils.getBoolean("is_main_auto_open", false) &&
                            AccessibilityUtils.isAccessibilityServiceEnabled(FunctionSettingActivity.this)) {
                        TipUtil.show(buttonView, getString(R.string.access_first_hit));
                    }
                }
            }
        });
        //监听是否开启自动领取
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoOpen = isChecked;
                PrefsUtils.put("auto_open", autoOpen);
                // Passes the field xposedFirst here, while onPause passes the derived xposed_open
                // flag instead.
                updateNotifyService();
                // Before N the config is pushed only after a successful load. From N onward it is
                // always pushed, and its callback decides what to show.
                if (isAndroidNOrLater() || configLoaded)
                    updateXposedConfig(xposedFirst, autoOpen);
            }
        });
        //点击事件监听
        xposedRow.setOnClickListener(clickListener);
        autoRow.setOnClickListener(clickListener);
        manualRow.setOnClickListener(clickListener);
        notifyRow.setOnClickListener(clickListener);
        floatRow.setOnClickListener(clickListener);
        runningRow.setOnClickListener(clickListener);
        findViewById(R.id.funsetting_permission_click_rl).setOnClickListener(clickListener);
        findViewById(R.id.funsetting_question_click_rl).setOnClickListener(clickListener);
        findViewById(R.id.funsetting_connect_click_rl).setOnClickListener(clickListener);
        findViewById(R.id.funsetting_about_click_rl).setOnClickListener(clickListener);

        // The connect row stays visible only when isWithoutQQConnect returns true.
        if (!XposedUtil.isWithoutQQConnect(this)) {
            findViewById(R.id.funsetting_connect_click_rl).setVisibility(View.GONE);
        }
        // Runs last, after every listener is attached. A setChecked there that changes a switch
        // fires its listener, which writes the preference and sends any broadcast.
        initSwitchStates();
    }

    /**
     * 关于软件dialog
     */
    private void showAboutDialog() {
        PackageManager packageManager = getPackageManager();
        // Fallback shown if the package lookup throws NameNotFoundException.
        String versionName = "3.1";
        String channel = AppUtils.getStatChannel(this);
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((SimpleDialog) dialog).getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
                super.onBuildDone(dialog);
            }
        };
        String aboutText = String.format(getString(R.string.about_content), versionName);
        // Only for this channel, the store link anchor is formatted into the new_version string
        // and appended after a line break.
        if ("yq001".equals(channel)) {
            aboutText += String.format("<br />" + getString(R.string.new_version),
                    "<a href='http://www.coolapk.com/apk/com.torvovex.helper'>@酷安</a>");
        }
        builder
                .message(Html.fromHtml(aboutText))
                .title(getString(R.string.about))
                .negativeAction("确认");
        DialogHelper.newInstance(builder).showDialog(getSupportFragmentManager(), null);
    }

    /**
     * 打开手Q
     */
    private boolean openQqContact() {
        boolean opened = false;
        String key = "YOUR_QQ_GROUP_KEY";
        Intent intent = new Intent();
        // The key is appended as the last query parameter of the URL-encoded link inside the URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // startActivity throws when no app handles the scheme; the exception is swallowed and
        // opened stays false.
        try {
            startActivity(intent);
            opened = true;
        } catch (Exception e) {
        }
        return opened;
    }

    /**
     * 打开手机系统设置中通知栏权限
     */
    private void openNotifySettings(View v) {
        try {
            Intent intent = new Intent();
            // Targets the settings app's notification screen by class name and passes the package
            // and uid extras. Any Throwable, such as the component being absent, shows a tip
            // instead.
            intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivityForResult(intent, notifyRequestCode);
        } catch (Throwable e) {
            TipUtil.show(v, R.string.open_setting_failed_diy);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only when permission is now granted is notify_open forced to true and the switches
        // refreshed. If it is still denied, nothing changes.
        if (requestCode == notifyRequestCode) {
            // 返回状态 是否开启通知栏权限
            boolean notificationEnabled = NotifyPermissionUtil.isNotificationEnabled(this);
            if (notificationEnabled) {
                // 开启权限
                PrefsUtils.put("notify_open", true);
                // 刷新开关
                refreshNotifySwitch();
                // 通知栏开启
                updateNotifyService();
            }
        }
    }

    /**
     * 初始化开关初始化状态
     */
    private void initSwitchStates() {
        // Also sets the float and running switches, since refreshNotifySwitch calls
        // refreshFloatSwitch and reads show_running_open.
        refreshNotifySwitch();//初始化通知栏普通提醒
        refreshManualSwitch();//初始化手动领取
        autoOpen = PrefsUtils.getBoolean(AUTO_OPEN_KEY, true);//初始化自动领取，默认为true
        autoSwitch.setChecked(autoOpen);//设置自动领取开关
        xposedFirst = PrefsUtils.getBoolean(XPOSED_FIRST_KEY, false);//初始化Xposed模式
        LogUtils.log("KEY_XPOSE_FIRST " + xposedFirst);
        // Hides the Xposed row when the framework is missing or unsupported. This also resets
        // xposedFirst to false before the next line applies it.
        if (!MainAgent.isXposedFrameInstall() || !XposedUtil.isSupport()) {   // 判断是否需要显示Xposed模式
            showXposedNotInstalled();
        }
        xposedSwitch.setChecked(xposedFirst);
        if (!XposedEnable.isEnable()) {      // 检查Xposed模块是否激活
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(String.format(getString(R.string.xposed_not_active_hit), getString(R.string.app_name)));
            hintText.setTextColor(Color.RED);
        }
        //Android 7.0以上正在检测
        if (isAndroidNOrLater()) {
            progressBar.setVisibility(View.VISIBLE);
            xposedSwitch.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("正在检测...");
            hintText.setTextColor(Color.RED);
            loadXposedConfig();
        }
    }

    /**
     * 刷新悬浮框开关
     */
    public void refreshFloatSwitch() {
        boolean hasOverlayPermission = AppUtils.hasOverlayPermission(this);
        floatOpen = PrefsUtils.getBoolean("show_float_open", true);
        // Example: stored true with no overlay permission and float_open_fail false gives false,
        // so the switch shows off.
        floatOpen = floatOpen && (hasOverlayPermission || PrefsUtils.getBoolean("float_open_fail", false));
        floatSwitch.setChecked(floatOpen);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user may come back from the overlay or notification settings, so the notification
        // and the float switch are re-evaluated.
        updateNotifyService();
        refreshFloatSwitch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Derivation: with main automatic mode off, both flags become false. With it on,
        // xposed_first true gives xposed_open true and access_open false, and false gives the
        // reverse.
        boolean xposedFirst = PrefsUtils.getBoolean("xposed_first", false);
        if (!PrefsUtils.getBoolean("is_main_auto_open", false)) {
            if (xposedFirst)
                this.xposedFirst = true;
            else
                this.xposedFirst = false;
            PrefsUtils.put("xposed_open", false);
            PrefsUtils.put("access_open", false);
        } else {
            if (xposedFirst) {
                this.xposedFirst = true;
                PrefsUtils.put("xposed_open", true);
                PrefsUtils.put("access_open", false);
            } else {
                this.xposedFirst = false;
                PrefsUtils.put("xposed_open", false);
                PrefsUtils.put("access_open", true);
            }
        }


        updateNotifyService();
        // Pushes the derived xposed_open flag, so with main automatic mode off the config receives
        // false even if Xposed-first is chosen.
        if (isAndroidNOrLater() || configLoaded)
            updateXposedConfig(PrefsUtils.getBoolean("xposed_open", false), autoOpen);
    }

    /**
     * 刷新通知栏开关显示状态如果没有系统通知栏权限，则强制关闭普通通知提醒开关
     */
    public void refreshNotifySwitch() {
        boolean isNotifyOpen = NotifyPermissionUtil.isNotificationEnabled(this);
        notifyOpen = PrefsUtils.getBoolean("notify_open", true);
        // Example: stored true but system notifications blocked gives false. If the switch was on,
        // setChecked(false) fires its listener, which stores false and broadcasts cancel.
        notifyOpen = notifyOpen && isNotifyOpen;
        if (notifyOpen) {
            // The run broadcast is sent whenever the effective state is on, even if the switch
            // does not change.
            sendBroadcast(new Intent("com.app.miaoquanmao.brocast.helper.NOTIFY_RUN"));
        }
        notifySwitch.setChecked(notifyOpen);
        refreshFloatSwitch();
        runningOpen = PrefsUtils.getBoolean("show_running_open", true);
        runningSwitch.setChecked(runningOpen);
    }

    /**
     * 刷新手动领取开关状态
     */
    public void refreshManualSwitch() {
        manualOpen = PrefsUtils.getBoolean("copy_auto_open", true);
        manualSwitch.setChecked(manualOpen);
        if (manualOpen) {
        }
    }

    /**
     * 更新通知栏
     */
    public void updateNotifyService() {
        if (autoOpen || xposedFirst || !pendingFlag) {
        }
        // Here only the notify_open preference decides whether NotificationHelper shows its
        // notification.
        if (PrefsUtils.getBoolean("notify_open", true))
            NotificationHelper.getInstance(this).showNotification();
    }

    /**
     * 关闭 dialog提示
     *
     * @param message      传递的信息
     * @param switchCompat 状态Switch
     */
    private void confirmSwitchOff(final String message, final SwitchCompat switchCompat) {
        // Confirm flips the switch, which fires that switch's listener to store the new state.
        // Cancel leaves it unchanged.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                super.onBuildDone(dialog);
            }

            @Override
            public void onPositiveActionClicked(DialogHelper helper) {
                switchCompat.setChecked(!switchCompat.isChecked());
                super.onPositiveActionClicked(helper);
            }
        };

        builder
                .message(message)
                .negativeAction("取消")
                .positiveAction("确认");
        DialogHelper.newInstance(builder).showDialog(getSupportFragmentManager(), null);
    }

    private boolean isAndroidNOrLater() {
        // Greater than M means API 24 (N) and above.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * 读取框架配置
     */
    private void loadXposedConfig() {
        // The callback hides the progress bar, shows the switch and applies a non-null map. A null
        // map means no config could be read, so the cause is diagnosed instead.
        ConfigUtil.getConfig(this, new InterfaceReceiver() {
            @Override
            protected void onCallBackConfig(Map<String, Boolean> configs) {
                progressBar.setVisibility(View.GONE);
                xposedSwitch.setVisibility(View.VISIBLE);
                if (configs != null) {
                    LogUtils.log("get configs : " + configs.toString());
                    applyConfigMap(configs);
                } else {
                    LogUtils.log("get configs : null");
                    // If the framework is missing, the Xposed row is hidden. In both other cases
                    // the same not-active hint is shown.
                    if (!MainAgent.isXposedFrameInstall()) {
                        LogUtils.log("get configs : xposed not install");
                        showXposedNotInstalled();
                    } else if (!XposedEnable.isEnable()) {
                        LogUtils.log("get configs : xposed not active");
                        showXposedNotActive();
                    } else {
                        LogUtils.log("get configs null but xposed hold package");
                        showXposedNotActive();
                    }
                }
            }
        });
    }

    /**
     * 更新框架
     *
     * @param xposedFirst
     * @param autoOpen
     */
    private void updateXposedConfig(boolean xposedFirst, boolean autoOpen) {
        ConfigUtil.update(this,
                getPackageName(),
                xposedFirst,
                autoOpen,
                new InterfaceReceiver() {
                    @Override
                    protected void onCallBackConfig(Map<String, Boolean> configs) {
                        // Before N the reply is ignored. The config has still been sent, but the
                        // screen is not updated from it.
                        if (isAndroidNOrLater()) {
                            if (configs != null) {
                                LogUtils.log("update configs : " + configs.toString());
                                applyConfigMap(configs);
                            } else {
                                LogUtils.log("update configs : null");
                                if (!MainAgent.isXposedFrameInstall()) {
                                    LogUtils.log("update configs : xposed not install");
                                    showXposedNotInstalled();
                                } else if (!XposedEnable.isEnable()) {
                                    LogUtils.log("update configs : xposed not active");
                                    showXposedNotActive();
                                } else {
                                    LogUtils.log("update configs null but xposed hold package");
                                    showXposedNotActive();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 载入配置集合
     *
     * @param configs 配置集合
     */
    private void applyConfigMap(Map<String, Boolean> configs) {
        // Config keys are prefixed with the package, for example "com.example.app@auto_open"; when
        // the key is missing, the current autoOpen is kept.
        String autoKey = getPackageName() + "@" + AUTO_OPEN_KEY;
        if (configs != null && configs.keySet().contains(autoKey)) {
            autoOpen = configs.get(autoKey);
        }
        // Set even when the key is missing. setChecked fires the auto listener only if the value
        // changed, and that listener pushes the config again because configLoaded is now true.
        configLoaded = true;
        autoSwitch.setChecked(autoOpen);
        hintText.setVisibility(View.GONE);
    }

    /**
     * 没有安装Xposed框架或不支持，不显示，不选中Xposed
     */
    private void showXposedNotInstalled() {
        // Clears and stores Xposed-first as false and hides both the row and its divider, so the
        // mode cannot be picked.
        configLoaded = false;
        xposedFirst = false;
        xposedRow.setVisibility(View.GONE);
        findViewById(R.id.funsetting_xposed_click_drivider).setVisibility(View.GONE);
        PrefsUtils.put("xposed_first", false);
        hintText.setVisibility(View.GONE);
    }

    /**
     * Xposed 未激活，取消Xposed优先并显示提示
     */
    private void showXposedNotActive() {
        // Like showXposedNotInstalled, but keeps the row visible and shows the red not-active
        // hint.
        configLoaded = false;
        xposedFirst = false;
        PrefsUtils.put("xposed_first", false);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(String.format(getString(R.string.xposed_not_active_hit), getString(R.string.app_name)));
        hintText.setTextColor(Color.RED);
    }
}
