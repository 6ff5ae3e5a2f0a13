package com.common.cliplib.util;

import android.content.Context;

import com.google.gson.Gson;

/**
 * The library's environment: the application context (set by ClipAgent.init), the mode it runs
 * in and the app whose links it converts.
 */
public class AppEnv {
    private static Context sContext;
    private static final Gson GSON = new Gson();

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * This app shows the library's results on the floating ball.
     */
    public static boolean isFloatMode() {
        return true;
    }

    /**
     * 目标app: the app the converted links open in.
     */
    public static String getTargetPackage() {
        return "com.taobao.taobao";
    }

    public static Gson getGson() {
        return GSON;
    }
}
