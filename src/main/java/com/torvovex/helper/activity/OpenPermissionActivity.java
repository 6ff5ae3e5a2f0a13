package com.torvovex.helper.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.accessib.coupon.lib.utils.AccessibilityUtils;
import com.app.miaoquanmao.R;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.NotifyPermissionUtil;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.TipUtil;

/**
 * 权限设置页: one row per permission the coupon jobs need (accessibility service, overlay window,
 * notification). Each row shows whether it is on, and a tap opens the system setting for it.
 */
public class OpenPermissionActivity extends BaseActivity implements View.OnClickListener {

    private TextView accessStateView;
    private TextView floatStateView;
    private TextView notifyStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_permission);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        accessStateView = (TextView) findViewById(R.id.open_permission_access_state);
        floatStateView = (TextView) findViewById(R.id.open_permission_float_state);
        notifyStateView = (TextView) findViewById(R.id.open_permission_notify_state);
        findViewById(R.id.open_permission_back).setOnClickListener(this);
        findViewById(R.id.open_permission_access_rl).setOnClickListener(this);
        findViewById(R.id.open_permission_float_rl).setOnClickListener(this);
        findViewById(R.id.open_permission_notify_rl).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从系统设置返回后刷新各项状态
        showState(accessStateView, AccessibilityUtils.isAccessibilityServiceEnabled(this));
        showState(floatStateView, AppUtils.hasOverlayPermission(this));
        showState(notifyStateView, NotifyPermissionUtil.isNotificationEnabled(this));
    }

    private void showState(TextView stateView, boolean open) {
        stateView.setText(open ? "已开启" : "去开启");
        stateView.setTextColor(open ? Color.parseColor("#b8b8b8") : Color.parseColor("#ff004e"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.open_permission_back) {
            finish();
        } else if (id == R.id.open_permission_access_rl) {
            AccessibilityUtils.goToAccessibilitySetting(this);
        } else if (id == R.id.open_permission_float_rl) {
            AppUtils.openOverlaySettings(v);
        } else if (id == R.id.open_permission_notify_rl) {
            openNotifySettings(v);
        }
    }

    /**
     * 打开本应用的通知设置
     */
    private void openNotifySettings(View v) {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            } else {
                intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            }
            startActivity(intent);
        } catch (Throwable e) {
            TipUtil.show(v, R.string.open_setting_failed_diy);
        }
    }
}
