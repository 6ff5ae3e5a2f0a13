// Stand-in for the maker's Xposed-module bridge library (com.url.coupon.lib01): not served by any
// registry; written from this app's calls, only the members it calls.
package com.url.coupon.lib01;

import android.content.Context;

public class MainAgent {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Xposed 框架是否已安装: its bridge class is on the system class path once installed. */
    public static boolean isXposedFrameInstall() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge", false, ClassLoader.getSystemClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
