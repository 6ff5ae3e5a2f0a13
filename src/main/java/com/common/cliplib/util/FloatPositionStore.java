package com.common.cliplib.util;

import android.content.Context;

/**
 * Where the floating ball was left, per screen orientation (prefs file "float_position").
 */
public class FloatPositionStore {
    private static final String FILE_NAME = "float_position";

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
