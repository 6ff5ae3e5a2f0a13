// Stand-in for the Umeng share SDK (com.umeng.socialize.utils): not served by any registry; only the
// member this app calls: a debug log, printed when Config.DEBUG is on.
package com.umeng.socialize.utils;

import android.util.Log;

import com.umeng.socialize.Config;

public class c {

    public static void a(String tag, String msg) {
        if (Config.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
