// Stand-in for the maker's Xposed-module bridge library (com.url.coupon.lib01): not served by any
// registry; written from this app's calls, only the members it calls.
package com.url.coupon.lib01.xposed;

public class XposedEnable {

    /** Flipped to true only by the module's hook when the Xposed framework has loaded it. */
    private static boolean enable = false;

    /** 模块是否已激活 */
    public static boolean isEnable() {
        return enable;
    }
}
