// Stand-in for the Umeng share SDK (com.umeng.socialize): not served by any registry; only the
// members this app calls. Holds the platform keys the app sets.
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinId;
    private static String weixinSecret;
    private static String qqZoneId;
    private static String qqZoneKey;

    public static void setWeixin(String id, String secret) {
        // Never read here; Umeng hands them to each platform.
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }
}
