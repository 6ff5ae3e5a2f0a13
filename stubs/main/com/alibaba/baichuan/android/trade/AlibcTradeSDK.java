// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): not served by any registry;
// only the members this app calls. Nothing to set up: asyncInit answers onSuccess on the main
// thread.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * Empty here; Baichuan releases what its init set up.
     */
    public static void destory() {
    }
}
