/*
 * Gathers device facts into one ordered map, then saves them as JSON in preferences.
 * initDeviceInfo fills the map and syncDeviceInfo adds the current network type and writes it, so
 * call init first. Both lock the map because they may run on different threads.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.common.cliplib.util.ChannelUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * 设备信息在配置中的键
     */
    private static final String DEVICE_INFO_KEY = "device_info";

    /**
     * LinkedHashMap keeps insertion order, so the JSON lists keys in put order, with "net" last
     * after the first sync.
     */
    private static final Map<String, String> deviceInfo = new LinkedHashMap<>();

    /**
     * 采集本机信息：厂商、型号、系统版本、屏幕、应用版本、渠道
     */
    public static void initDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        synchronized (deviceInfo) {
            // Clearing lets a repeated init drop stale values such as an old "net".
            deviceInfo.clear();
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("release", Build.VERSION.RELEASE);
            deviceInfo.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
            deviceInfo.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            deviceInfo.put("version", AppUtils.getVersionName(context));
            deviceInfo.put("channel", ChannelUtil.getChannel());
        }
    }

    /**
     * 把采集到的信息（加上当前网络类型）写入配置并记日志。
     * 代码里没有上报设备信息的接口，所以只保存在本地。
     */
    public static void syncDeviceInfo(Context context) {
        String json;
        synchronized (deviceInfo) {
            // Re-putting "net" on each sync replaces the value in place without moving the key. If
            // init never ran, the JSON holds only "net".
            deviceInfo.put("net", NetTools.getNetType(context).name());
            // Serialised inside the lock so an init running at the same time cannot change the map
            // mid-write.
            json = AppGlobal.getGson().toJson(deviceInfo);
        }
        PrefsUtils.put(DEVICE_INFO_KEY, json);
        LogUtils.log("device info " + json);
    }

    /**
     * 无障碍服务列在"无障碍"子菜单里的系统（华为/荣耀 EMUI、小米 MIUI），
     * 引导提示需要加上"在「无障碍」中"。
     */
    public static boolean hasAccessibilitySubMenu() {
        String manufacturer = Build.MANUFACTURER;
        // Case-insensitive, so "Huawei" and "HUAWEI" both match.
        return "HUAWEI".equalsIgnoreCase(manufacturer)
                || "HONOR".equalsIgnoreCase(manufacturer)
                || "Xiaomi".equalsIgnoreCase(manufacturer);
    }
}
