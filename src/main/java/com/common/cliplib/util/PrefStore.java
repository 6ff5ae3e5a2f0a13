package com.common.cliplib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one key-value store of the app and the library (SharedPreferences file "config"), on the
 * context of AppEnv. The app's PrefsUtils uses the same store.
 */
public class PrefStore {
    public static final String FILE_NAME = "config";

    private static SharedPreferences prefs() {
        return AppEnv.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String; null removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            throw new IllegalArgumentException("PrefStore can't store " + value.getClass());
        }
        editor.apply();
    }
}
