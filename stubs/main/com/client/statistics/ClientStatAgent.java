// Stand-in for the maker's statistics library (com.client.statistics): not served by any registry;
// written from this app's calls, only the members it calls. Events are fire-and-forget: nothing is
// sent, they are logged when debug logging is on.
package com.client.statistics;

import android.content.Context;
import android.util.Log;

public class ClientStatAgent {

    private static final String TAG = "ClientStatAgent";
    private static boolean logDebug;
    private static String member;

    public static void setLogDebug(boolean debug) {
        logDebug = debug;
    }

    /** 事件来源模块, e.g. "Accesslib" / "ClipSDK" */
    public static void setMember(String name) {
        member = name;
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (logDebug) {
            Log.d(TAG, member + " " + eventId + " : " + label);
        }
    }
}
