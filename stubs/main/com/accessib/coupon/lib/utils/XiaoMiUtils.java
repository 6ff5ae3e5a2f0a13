// Stand-in for the maker's accessibility library (com.accessib.coupon.lib): not served by any
// registry; written from this app's calls, only the members it calls.
package com.accessib.coupon.lib.utils;

import android.os.Build;

public class XiaoMiUtils {

    /** 是否小米系统 */
    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
