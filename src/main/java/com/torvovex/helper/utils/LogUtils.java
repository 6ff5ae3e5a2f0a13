/*
 * Thin wrapper over android.util.Log. Every method checks the static isDebug switch first, so
 * turning that one flag off silences all output. Methods without a tag use "TorvoVex". log, debug
 * and d all go to debug level, info and infoWithTag to info level, and error and e to error level.
 */
package com.torvovex.helper.utils;

import android.util.Log;

/**
 * 日志工具，isDebug 为 false 时不输出
 */
public class LogUtils {
    private static final String TAG = "TorvoVex";

    /**
     * Public and mutable: whatever code sets it last decides for every later call, on all threads.
     */
    public static boolean isDebug = true;

    public static void log(String msg) {
        if (isDebug) Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        if (isDebug) Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (isDebug) Log.d(tag, msg);
    }

    public static void info(String msg) {
        if (isDebug) Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (isDebug) Log.i(tag, msg);
    }

    /**
     * Same output as info(tag, msg).
     */
    public static void infoWithTag(String tag, String msg) {
        if (isDebug) Log.i(tag, msg);
    }

    public static void error(String msg) {
        if (isDebug) Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        if (isDebug) Log.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (isDebug) Log.w(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (isDebug) Log.v(tag, msg);
    }

    public static void d(String msg) {
        if (isDebug) Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, msg);
    }

    public static void e(String msg) {
        if (isDebug) Log.e(TAG, msg);
    }
}
