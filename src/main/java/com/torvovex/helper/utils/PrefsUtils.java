/*
 * Typed access to app settings. Ordinary keys go through PrefStore, while the *File methods use
 * separately named private SharedPreferences files. They take no Context because AppGlobal
 * supplies the application context, which must be ready before they are called.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.cliplib.util.PrefStore;

/**
 * 应用配置存取。普通键值与 cliplib 共用同一个存储（PrefStore），
 * 两边读写的键（show_float_open、copy_auto_open、wechat_num ...）因此一致。
 */
public class PrefsUtils {

    /**
     * 值为 Boolean / Integer / Long / Float / String，null 删除该键。
     */
    public static void put(String key, Object value) {
        PrefStore.put(key, value);
    }

    /**
     * The default is returned when the key has never been written.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return PrefStore.getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return PrefStore.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return PrefStore.getInt(key, defValue);
    }

    /**
     * 写入单独命名的配置文件（如缓存 coupon_cache）
     */
    public static void putInFile(String fileName, String key, String value) {
        // apply() writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        getFile(fileName).edit().putString(key, value).apply();
    }

    public static String getStringFromFile(String fileName, String key, String defValue) {
        return getFile(fileName).getString(key, defValue);
    }

    /**
     * Looked up by name on every call. MODE_PRIVATE keeps the file readable by this app only.
     */
    private static SharedPreferences getFile(String fileName) {
        return AppGlobal.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
