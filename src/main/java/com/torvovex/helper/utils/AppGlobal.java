/*
 * Process-wide holder for one Context and one shared Gson instance; setAppContext must run before
 * any getAppContext call.
 */
package com.torvovex.helper.utils;

import android.content.Context;

import com.google.gson.Gson;

public class AppGlobal {
    private static Context appContext;
    private static Gson gson=new Gson();

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        // Fails fast instead of returning null.
        if (appContext == null) {
            throw new NullPointerException("Global must be inited");
        }
        return appContext;
    }

    public static Gson getGson(){
        return gson;
    }
}
