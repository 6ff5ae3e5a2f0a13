/*
 * Reads connectivity through ConnectivityManager's active network. isNetworkAvailable and
 * getNetType share getActiveNetwork, so a missing service or a missing network both count as no
 * connection.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具（设备标识 imei/mac/版本见 cliplib NetWork）
 */
public class NetTools {

    public enum NET_TYPE {
        TYPE_NONE, TYPE_WIFI, TYPE_MOBILE, TYPE_OTHER
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network can exist but still be connecting; only a connected one counts.
        return info != null && info.isConnected();
    }

    /**
     * Order matters: the disconnected check comes first, so a Wi-Fi network that is still
     * connecting reports TYPE_NONE, not TYPE_WIFI.
     */
    public static NET_TYPE getNetType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return NET_TYPE.TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_TYPE.TYPE_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NET_TYPE.TYPE_MOBILE;
        }
        // Any other connected transport, such as Ethernet, falls through to TYPE_OTHER.
        return NET_TYPE.TYPE_OTHER;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service yields null, which callers treat as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
