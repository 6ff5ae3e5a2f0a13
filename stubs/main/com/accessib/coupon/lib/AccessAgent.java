// Stand-in for the maker's accessibility library (com.accessib.coupon.lib): not served by any
// registry; written from this app's calls, only the members it calls. Keeps the debug flag and the
// back-home targets.
package com.accessib.coupon.lib;

import android.content.Context;
import android.support.v4.util.Pair;

import java.util.List;

public class AccessAgent {

    private static boolean debug;
    private static List<Pair<Class<?>, Integer>> backHomes;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * @param backHomeList 返回首页的目标 (activity, tab index)
     */
    public static void init(Context ctx, List<Pair<Class<?>, Integer>> backHomeList) {
        backHomes = backHomeList;
    }
}
