// Stand-in for the maker's accessibility library (com.accessib.coupon.lib): not served by any
// registry; written from this app's calls, only the members it calls.
package com.accessib.coupon.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.accessib.coupon.lib.CouponAccessibilityService;

public class AccessibilityUtils {

    /** 本应用的辅助服务是否已开启 */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName self = new ComponentName(context.getPackageName(),
                CouponAccessibilityService.class.getName());
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        while (splitter.hasNext()) {
            ComponentName service = ComponentName.unflattenFromString(splitter.next());
            if (self.equals(service)) {
                return true;
            }
        }
        return false;
    }

    /** 打开系统辅助功能设置 */
    public static void goToAccessibilitySetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
