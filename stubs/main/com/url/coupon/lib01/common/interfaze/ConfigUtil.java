// Stand-in for the maker's Xposed-module bridge library (com.url.coupon.lib01): not served by any
// registry; written from this app's calls, only the members it calls. The config lives in the
// Xposed module; without the framework nobody answers, so every request gets "no reply" (null)
// on the main thread.
package com.url.coupon.lib01.common.interfaze;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.url.coupon.lib01.common.InterfaceReceiver;

public class ConfigUtil {

    public static void getConfig(Context context, InterfaceReceiver receiver) {
        noReply(receiver);
    }

    public static void update(Context context, String pkg, boolean isOpen, boolean isAutoOpen,
                              InterfaceReceiver receiver) {
        noReply(receiver);
    }

    private static void noReply(final InterfaceReceiver receiver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.deliver(null);
            }
        });
    }
}
